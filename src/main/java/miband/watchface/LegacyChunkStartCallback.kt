/*
 * In the updaters here it serves only as the failure handler for command writes and the Band 6
 * status write. A failure reports error 0 and logs the code.
 */
package miband.watchface

import android.bluetooth.BluetoothDevice
import callbacks.FailureCallback
import callbacks.SuccessCallback

class LegacyChunkStartCallback(val updater: LegacyFirmwareUpdate) : FailureCallback, SuccessCallback {

    override fun onFailure(device: BluetoothDevice, errorCode: Int) {
        updater.reportError(0)
        updater.log("Sending command failed: " + errorCode)
    }

    override fun onSuccess(device: BluetoothDevice) {
        updater.log("Chunk start ack sent")
    }
}
