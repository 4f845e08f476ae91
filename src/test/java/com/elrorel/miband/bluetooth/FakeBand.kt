/*
 * Builds a fake bonded band with Robolectric's Bluetooth shadows and answers the service's writes
 * with notifications, as the class comment describes. The constructor registers the device with
 * the shadow adapter and installs a GATT connection interceptor. When the service connects, the
 * interceptor builds the firmware service and a second service holding the status characteristic.
 * Writes are captured by overriding setValue on each characteristic. Replies are posted to the
 * main looper and delivered through the connection's callback as firmware notifications, so a test
 * must idle the looper for the exchange to advance. Tests read commands, status, data and gatt
 * afterwards.
 */
package com.elrorel.miband.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.util.UUID
import miband.watchface.Band6FirmwareUpdate
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A Band 6 / 7 over Robolectric's Bluetooth shadows: bonded under [name], it serves the firmware
 * service and answers each command with 16, the command and a status (1, or the one in [refusals]),
 * asks for the file in [chunkSize] pieces (-44 with the next offset) and keeps what it is sent.
 * After [silentAfter] data bytes it stops answering.
 */
class FakeBand(
    name: String,
    private val chunkSize: Int = 976,
    private val refusals: Map<Int, Int> = emptyMap(),
    private val silentAfter: Int = Int.MAX_VALUE
) {
    /**
     * Holds every value written to the firmware characteristic, cloned and in write order.
     */
    val commands = mutableListOf<ByteArray>()
    /**
     * Holds every value written to the status characteristic.
     */
    val status = mutableListOf<ByteArray>()
    /**
     * Holds all data-characteristic writes joined into one stream, so its size is the byte count
     * received so far.
     */
    val data = ByteArrayOutputStream()
    /**
     * This is assigned only when the service connects. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gatt: BluetoothGatt
    /**
     * Because replies are posted through this main-looper handler, they arrive only after the
     * write call has returned and the test idles the looper.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The reply carries the command's status from refusals, or 1 by default. Only command -48 gets
     * a size: for 976 the last two bytes are 208 (-48 as a byte) and 3. Every other command gets
     * 0, 0.
     */
    private val firmware: BluetoothGattCharacteristic = characteristic(Band6FirmwareUpdate.firmwareUuid, PROPERTY_WRITE or PROPERTY_NOTIFY) {
        commands += it
        val command = it[0].toInt()
        val size = if (command == -48) chunkSize else 0
        reply(16, command, refusals[command] ?: 1, 0, size and 255, size shr 8)
    }

    init {
        // 00002902-… is the standard client characteristic configuration descriptor UUID, which
        // the service needs in order to turn on notifications.
        firmware.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 16))
        val adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java).adapter
        // The name set on the shadow device is the name the tests pass as the band's name.
        val device = adapter.getRemoteDevice("C8:0F:10:00:00:01")
        shadowOf(device).setName(name)
        // Turns the adapter on and makes this the only bonded device.
        shadowOf(adapter).apply { setEnabled(true); setBondedDevices(setOf(device)) }
        // This runs when the service calls connectGatt, and keeps that connection in gatt.
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            this.gatt = gatt
            val service = BluetoothGattService(Band6FirmwareUpdate.serviceUuid, 0)
            service.addCharacteristic(firmware)
            // The file's total size is read little-endian from bytes 2 to 5 of the first -46
            // command. first() throws if data arrives before that header.
            service.addCharacteristic(characteristic(Band6FirmwareUpdate.firmwareDataUuid, PROPERTY_WRITE_NO_RESPONSE) {
                data.write(it)
                val sent = data.size()
                val header = commands.first { c -> c[0].toInt() == -46 }
                val total = (2..5).sumOf { i -> (header[i].toInt() and 255) shl (8 * (i - 2)) }
                // It replies at every chunk boundary and at the end: for 2500 bytes and 976, at
                // 976, 1952 and 2500. The offset goes out as four little-endian bytes. Once sent
                // reaches silentAfter no reply is posted, so with silentAfter 976 the band stalls
                // after its first chunk.
                if ((sent % chunkSize == 0 || sent == total) && sent < silentAfter) reply(16, -44, sent, sent shr 8, sent shr 16, sent shr 24)
            })
            // The status characteristic sits in a second service with a random UUID, so the
            // service can find it only by the characteristic's own UUID.
            val other = BluetoothGattService(UUID.randomUUID(), 0)
            other.addCharacteristic(characteristic(Band6FirmwareUpdate.statusUuid, PROPERTY_WRITE_NO_RESPONSE) { status += it })
            shadowOf(gatt).addDiscoverableService(service)
            shadowOf(gatt).addDiscoverableService(other)
            // Allowing notification on the firmware characteristic lets the service's request to
            // enable notifications succeed.
            shadowOf(gatt).allowCharacteristicNotification(firmware)
            // The connect is posted, so it runs only after the interceptor has returned and the
            // main looper is idled.
            handler.post { gatt.connect() }
        }
    }

    /** A characteristic that hands each value written to it to [written]. */
    private fun characteristic(uuid: UUID, properties: Int, written: (ByteArray) -> Unit) =
        object : BluetoothGattCharacteristic(uuid, properties, PERMISSION_WRITE) {
            // The value is cloned before it is recorded, so later changes to the caller's array do
            // not alter the record. The !! throws on a null value.
            override fun setValue(value: ByteArray?): Boolean {
                written(value!!.clone())
                return super.setValue(value)
            }
        }

    /**
     * Each int is narrowed with toByte, so 976 shr 8 becomes 3 and larger values keep only their
     * low 8 bits. The function returns the result of the post.
     */
    private fun reply(vararg bytes: Int): Boolean = handler.post {
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, firmware, ByteArray(bytes.size) { bytes[it].toByte() })
    }
}
