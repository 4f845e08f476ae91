/*
 * Uploads a Band 6 watch face over Bluetooth LE by trading commands on one firmware characteristic
 * and streaming face bytes on a separate data characteristic. prepare must run first to set the
 * face, then findCharacteristics to fill the lateinit characteristics, and only then
 * onDeviceReady, which starts the exchange. From there Band7DataCallback reads each notification
 * from the band and calls back into sendHeader, writeCommand and sendChunk. That callback also
 * sets chunkSize and totalProgress before any header or chunk goes out. Commands are written with
 * a response and chunk data without one.
 */
package miband.watchface

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import arrays.ByteArrayUtils
import com.elrorel.miband.bluetooth.BluetoothService
import java.util.UUID
import no.nordicsemi.android.ble.Request
import no.nordicsemi.android.ble.WriteRequest
import transfer.WriteLimiter
import watchfaces.Band6WatchFace
import watchfaces.WatchFaceFile

@SuppressLint("MissingPermission")
class Band6FirmwareUpdate(service: BluetoothService) : BandFirmwareUpdate(service) {

    companion object {
        val serviceUuid: UUID = UUID.fromString("00001530-0000-3512-2118-0009af100700")
        val firmwareUuid: UUID = UUID.fromString("00001531-0000-3512-2118-0009af100700")
        val firmwareDataUuid: UUID = UUID.fromString("00001532-0000-3512-2118-0009af100700")
        val statusUuid: UUID = UUID.fromString("00000003-0000-3512-2118-0009af100700")
    }

    override lateinit var characteristicFirmware: BluetoothGattCharacteristic
    lateinit var characteristicFirmwareData: BluetoothGattCharacteristic
    /**
     * Looked up across every service, not only the firmware one, and findCharacteristics returns
     * false while it stays null.
     */
    var statusCharacteristic: BluetoothGattCharacteristic? = null

    override lateinit var watchFace: Band6WatchFace
    /**
     * Stays 0 until the band answers the first command; sendHeader and sendChunk both read it, so
     * neither may run before that reply.
     */
    override var chunkSize: Int = 0
    /**
     * Fraction of the whole face that one full chunk covers, set together with chunkSize.
     */
    override var totalProgress: Double = 0.0

    override fun prepare(face: WatchFaceFile, name: String) {
        // A face of any other WatchFaceFile type makes this cast throw ClassCastException.
        watchFace = face as Band6WatchFace
        setDeviceName("Mi Smart Band 6")
    }

    override fun findCharacteristics(gatt: BluetoothGatt): Boolean {
        // Each lookup that fails returns false at once, so the lateinit fields after it can stay
        // unassigned and must not be read.
        val firmwareService = gatt.getService(serviceUuid) ?: return false

        characteristicFirmware = firmwareService.getCharacteristic(firmwareUuid) ?: return false
        characteristicFirmwareData = firmwareService.getCharacteristic(firmwareDataUuid) ?: return false

        for (svc in gatt.services) {
            for (chr in svc.characteristics) {
                if (chr.uuid == statusUuid) {
                    statusCharacteristic = chr
                    break
                }
            }
        }
        if (statusCharacteristic == null) return false

        return true
    }

    override fun onDeviceReady() {
        // The notification callback is registered before the first command is queued, so the
        // band's reply to it is handled.
        setupRequest().enqueue()

        setNotificationCallback(characteristicFirmware).with(Band7DataCallback(this))

        val nativeRequest: Request = enableNotifications(characteristicFirmware)
        nativeRequest.done(Band7NotifyCallback(this))
        nativeRequest.fail(LegacyNotifyCallback(this))
        nativeRequest.enqueue()

        // The reply to this command carries the chunk size, and Band7DataCallback answers it by
        // calling sendHeader.
        writeCommand(characteristicFirmware, byteArrayOf(-48))
    }

    override fun sendChunk(offset: Int) {
        // size ends as the smaller of the bytes left and chunkSize: with 10000 bytes, chunkSize
        // 4096 and offset 8192, 1808 bytes remain and the chunk covers 8192 to 10000.
        val remaining = watchFace.bytes().size - offset
        var size = remaining
        if (size >= chunkSize) {
            size = chunkSize
        }

        // An offset at or past the end sends the end command instead of data; the band's reply to
        // it leads on to finishUpload.
        if (remaining <= 0) {
            writeCommand(characteristicFirmware, byteArrayOf(-43))
            return
        }

        val chunk = ByteArrayUtils.copyRange(offset, size + offset, watchFace.bytes())
        // Share of the total progress that one packet stands for: a full chunk's share over its packets
        val weight = totalProgress / (chunkSize.toDouble() / UploadSettings.packetSize)
        // Fraction already sent when this chunk starts, for example 8192 / 40000 = 0.2048.
        val start = offset.toDouble()
        val putProgress = start / watchFace.bytes().size

        // Write type 1 is the platform's no-response write, used for raw chunk data.
        val request: WriteRequest = writeCharacteristic(characteristicFirmwareData, chunk, 1)

        val limiter = WriteLimiter(8)
        val progressCb = LegacyProgressCallback(weight, putProgress, this)

        // The chunk goes out in packets cut by the limiter, and each packet reports to progressCb.
        request.split(limiter, progressCb)

        // Success only logs; the next chunk is requested by the band in a notification, not
        // started here.
        request.done(Band7DataCallback(this))
        request.fail(Band7NotifyCallback(this))
        request.enqueue()
    }

    override fun sendHeader() {
        // Faces that start with the Band 6 signature get an extra write to the status characteristic first
        if (ByteArrayUtils.startsWith(watchFace.bytes(), Band6WatchFace.signature)) {
            val minor = watchFace.bytes()
            val patch = ByteArrayUtils.intToBytes(watchFace.bytes().size)
            // Ten bytes: 57 and 0, the four length bytes, then face bytes 18 to 21, so the face
            // must be at least 22 bytes long. This write is queued ahead of the header.
            val data = byteArrayOf(57, 0, patch[0], patch[1], patch[2], patch[3], minor[18], minor[19], minor[20], minor[21])
            val request: WriteRequest = writeCharacteristic(statusCharacteristic, data, 1)
            request.done(LegacyCommandCallback(this))
            request.fail(LegacyChunkStartCallback(this))
            request.enqueue()
        }

        val length = ByteArrayUtils.intToBytes(watchFace.bytes().size)
        // Chunk size, low byte first: 4096 gives 0 then 16.
        val chunk = byteArrayOf((chunkSize and 0xFF).toByte(), ((chunkSize shr 8) and 0xFF).toByte())
        val crcHint = ByteArrayUtils.intToBytes(ByteArrayUtils.checksum(watchFace.bytes()))
        val lh = length[0]
        val lh2 = length[1]
        val lh3 = length[2]
        val lh4 = length[3]
        val crc0 = crcHint[0]
        val crc1 = crcHint[1]
        val crc2 = crcHint[2]
        val crc3 = crcHint[3]
        val ch0 = chunk[0]
        val ch1 = chunk[1]
        // Nineteen bytes: command, 8, face length, checksum, chunk size, then 0, 0, 1 and the
        // length again. The band's reply to it leads to the command -45, 1.
        val header = byteArrayOf(-46, 8, lh, lh2, lh3, lh4, crc0, crc1, crc2, crc3, ch0, ch1, 0, 0, 1, lh, lh2, lh3, lh4)
        writeCommand(characteristicFirmware, header)
    }

    override fun writeCommand(characteristic: BluetoothGattCharacteristic?, data: ByteArray) {
        // Write type 2 is the platform's default write with response, and every command shares the
        // same success and failure handlers.
        val request: WriteRequest = writeCharacteristic(characteristic, data, 2)
        request.done(LegacyCommandCallback(this))
        request.fail(LegacyChunkStartCallback(this))
        request.enqueue()
    }
}
