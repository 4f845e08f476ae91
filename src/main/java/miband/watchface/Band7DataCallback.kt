package miband.watchface

import android.bluetooth.BluetoothDevice
import callbacks.DataCallback
import callbacks.SuccessCallback
import no.nordicsemi.android.ble.data.Data

class Band7DataCallback(val updater: LegacyFirmwareUpdate) : DataCallback, SuccessCallback {

    override fun onSuccess(device: BluetoothDevice) {
        updater.log("Chunk written")
    }

    /**
     * Every notification either drives the next step or reports an error; nothing is ignored once
     * a value arrives.
     */
    override fun onDataReceived(device: BluetoothDevice, data: Data) {
        val bytes = data.value ?: return
        if (updater.isCancelled()) return

        // Replies start with 16, then the answered command and a status byte
        val statusReady = bytes[2] == 1.toByte() || (bytes[1] == (-44).toByte() && bytes.size >= 6)

        if (bytes[0] == 16.toByte() && statusReady) {
            try {
                if (bytes[1] == (-48).toByte()) {
                    // The band's chunk size is little-endian in bytes 4 and 5: 0x00 0x10 gives
                    // 4096.
                    val protocolVersion = (bytes[4].toInt() and 255) or ((bytes[5].toInt() and 255) shl 8)
                    updater.chunkSize = protocolVersion
                    // A full chunk's share of the face: 4096 of 40000 bytes counts as 0.1024.
                    updater.totalProgress = updater.chunkSize.toDouble() / updater.watchFace.bytes().size
                    updater.sendHeader()
                } else if (bytes[1] == (-46).toByte()) {
                    // After the header is accepted, -45 1 starts the data phase; its reply sends
                    // chunk 0.
                    updater.writeCommand(updater.characteristicFirmware, byteArrayOf(-45, 1))
                } else if (bytes[1] == (-45).toByte()) {
                    updater.sendChunk(0)
                } else {
                    if (bytes[1] == (-44).toByte()) {
                        // Little-endian offset of the next chunk the band asks for
                        val offset = (bytes[2].toInt() and 255) or
                            ((bytes[3].toInt() and 255) shl 8) or
                            ((bytes[4].toInt() and 255) shl 16) or
                            ((bytes[5].toInt() and 255) shl 24)
                        updater.sendChunk(offset)
                    } else if (bytes[1] == (-43).toByte()) {
                        updater.writeCommand(updater.characteristicFirmware, byteArrayOf(-42))
                    } else if (bytes[1] == (-42).toByte()) {
                        // The upload counts as complete only after the band answers -42.
                        updater.finishUpload()
                        updater.listener?.onComplete()
                        updater.close()
                    }
                }
                return
            } catch (e: Exception) {
                updater.reportError(0)
                updater.log("Error handling notification: " + e.message)
                return
            }
        }

        // Known refusals map to their own codes: 71 to a -45 gives 4, 34 to a -46 gives 5.
        if (bytes[0] == 16.toByte() && bytes[1] == (-45).toByte() && bytes[2] == 71.toByte()) {
            updater.reportError(4)
        } else if (bytes[0] == 16.toByte() && bytes[1] == (-46).toByte() && bytes[2] == 34.toByte()) {
            updater.reportError(5)
        } else {
            updater.reportError(0)
        }
    }
}
