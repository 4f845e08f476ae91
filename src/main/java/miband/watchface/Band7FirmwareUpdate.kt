/*
 * Uploads a Band 7 watch face over Bluetooth LE, trading commands on a firmware characteristic and
 * streaming face bytes on a data characteristic. prepare sets the face, findCharacteristics fills
 * both lateinit characteristics, and onDeviceReady then sends the first command. Band7DataCallback
 * reads the band's notifications and calls back into sendHeader, writeCommand and sendChunk. That
 * callback sets chunkSize and totalProgress before a header or chunk is built.
 */
package miband.watchface

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import arrays.ByteArrayUtils
import com.elrorel.miband.bluetooth.BluetoothService
import java.util.UUID
import no.nordicsemi.android.ble.Request
import transfer.WriteLimiter
import watchfaces.Band7WatchFace
import watchfaces.WatchFaceFile

@SuppressLint("MissingPermission")
class Band7FirmwareUpdate(service: BluetoothService) : BandFirmwareUpdate(service) {

    companion object {
        val serviceUuid: UUID = UUID.fromString("00001530-0000-3512-2118-0009af100700")
        val firmwareUuid: UUID = UUID.fromString("00001531-0000-3512-2118-0009af100700")
        val firmwareDataUuid: UUID = UUID.fromString("00001532-0000-3512-2118-0009af100700")
    }

    override lateinit var characteristicFirmware: BluetoothGattCharacteristic
    lateinit var characteristicFirmwareData: BluetoothGattCharacteristic

    override lateinit var watchFace: Band7WatchFace
    /**
     * 0 until the band's first reply; the header and every chunk depend on it.
     */
    override var chunkSize: Int = 0
    /**
     * Share of the face that one full chunk covers, set with chunkSize.
     */
    override var totalProgress: Double = 0.0

    override fun prepare(face: WatchFaceFile, name: String) {
        // Throws ClassCastException for any face that is not a Band7WatchFace.
        watchFace = face as Band7WatchFace
        setDeviceName("Xiaomi Smart Band 7")
    }

    override fun findCharacteristics(gatt: BluetoothGatt): Boolean {
        // A missing service or characteristic returns false early and leaves later lateinit fields
        // unassigned.
        val firmwareService = gatt.getService(serviceUuid) ?: return false
        characteristicFirmware = firmwareService.getCharacteristic(firmwareUuid) ?: return false
        characteristicFirmwareData = firmwareService.getCharacteristic(firmwareDataUuid) ?: return false
        return true
    }

    override fun onDeviceReady() {
        setupRequest().enqueue()

        // Registered before the first command is queued, so the band's replies reach
        // Band7DataCallback.
        val nativeRequest0 = setNotificationCallback(characteristicFirmware)
        nativeRequest0.with(Band7DataCallback(this))

        val nativeRequest1: Request = enableNotifications(characteristicFirmware)
        nativeRequest1.done(Band7NotifyCallback(this))
        nativeRequest1.fail(LegacyNotifyCallback(this))
        nativeRequest1.enqueue()

        // Its reply carries the chunk size and leads to sendHeader.
        writeCommand(characteristicFirmware, byteArrayOf(-48))
    }

    override fun sendChunk(offset: Int) {
        // Sends the smaller of the bytes left and chunkSize: 1808 bytes remain at offset 8192 of a
        // 10000-byte face when chunkSize is 4096.
        val remaining = watchFace.bytes().size - offset
        var size = remaining
        if (size >= chunkSize) {
            size = chunkSize
        }

        // Past the end, the end command goes out instead of data.
        if (remaining <= 0) {
            writeCommand(characteristicFirmware, byteArrayOf(-43))
            return
        }

        val chunk = ByteArrayUtils.copyRange(offset, size + offset, watchFace.bytes())
        // Share of the total progress that one packet stands for: a full chunk's share over its packets
        val weight = totalProgress / (chunkSize.toDouble() / UploadSettings.packetSize)
        val start = offset.toDouble()
        // Start fraction for this chunk: 8192 / 40000 = 0.2048.
        val putProgress = start / watchFace.bytes().size

        // Write type 1 writes the data without a response.
        val request = writeCharacteristic(characteristicFirmwareData, chunk, 1)
        val limiter = WriteLimiter(8)
        val callback = Band7ProgressCallback(this, putProgress, weight)

        // The limiter cuts the chunk into packets, and each one reports progress through callback.
        request.split(limiter, callback)
        // Success only logs; the band asks for the next chunk by notification.
        request.done(Band7DataCallback(this))
        request.fail(Band7NotifyCallback(this))

        request.enqueue()
    }

    override fun sendHeader() {
        val crcHint = ByteArrayUtils.checksum(watchFace.bytes())
        val length = ByteArrayUtils.intToBytes(watchFace.bytes().size)
        // Chunk size, low byte first, so 4096 becomes 0, 16.
        val chunk = byteArrayOf((chunkSize and 0xFF).toByte(), ((chunkSize shr 8) and 0xFF).toByte())
        val crcData = ByteArrayUtils.intToBytes(crcHint)

        val l0 = length[0]
        val l1 = length[1]
        val l2 = length[2]
        val l3 = length[3]
        val crc0 = crcData[0]
        val crc1 = crcData[1]
        val crc2 = crcData[2]
        val crc3 = crcData[3]
        val ch0 = chunk[0]
        val ch1 = chunk[1]

        // Fourteen bytes: command, 8, face length, checksum, chunk size, 0 and -1.
        val header = byteArrayOf(
            -46, 8,
            l0, l1, l2, l3,
            crc0, crc1, crc2, crc3,
            ch0, ch1,
            0,
            -1
        )
        writeCommand(characteristicFirmware, header)
    }

    override fun writeCommand(characteristic: BluetoothGattCharacteristic?, data: ByteArray) {
        // Write type 2 writes with a response.
        val request = writeCharacteristic(characteristic, data, 2)
        request.done(LegacyCommandCallback(this))
        request.fail(LegacyChunkStartCallback(this))
        request.enqueue()
    }
}
