/*
 * Serves as the failure handler for enabling notifications, where a failure reports error 0 and
 * logs the code. Its success branch only logs.
 */
package miband.watchface

import android.bluetooth.BluetoothDevice
import callbacks.FailureCallback
import callbacks.SuccessCallback

class LegacyNotifyCallback(val updater: LegacyFirmwareUpdate) : FailureCallback, SuccessCallback {

    override fun onFailure(device: BluetoothDevice, errorCode: Int) {
        updater.reportError(0)
        updater.log("Enabling notifications failed: " + errorCode)
    }

    override fun onSuccess(device: BluetoothDevice) {
        updater.log("Chunk sent")
    }
}
