/*
 * Reports how enabling notifications and chunk writes end. As a success handler it only follows
 * enabling notifications and announces the start. As a failure handler it only follows chunk
 * writes and reports error 0 with the code.
 */
package miband.watchface

import android.bluetooth.BluetoothDevice
import callbacks.FailureCallback
import callbacks.SuccessCallback

class Band7NotifyCallback(val updater: LegacyFirmwareUpdate) : SuccessCallback, FailureCallback {

    override fun onSuccess(device: BluetoothDevice) {
        updater.log("Notifications enabled")
        updater.listener?.onStarted()
    }

    override fun onFailure(device: BluetoothDevice, errorCode: Int) {
        updater.reportError(0)
        updater.log("Writing chunk failed: " + errorCode)
    }
}
