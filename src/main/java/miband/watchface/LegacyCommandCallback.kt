/*
 * Serves as the success handler for command writes and the Band 6 status write. Both outcomes only
 * log, and neither one reports an error.
 */
package miband.watchface

import android.bluetooth.BluetoothDevice
import callbacks.FailureCallback
import callbacks.SuccessCallback

class LegacyCommandCallback(val updater: LegacyFirmwareUpdate) : SuccessCallback, FailureCallback {

    override fun onFailure(device: BluetoothDevice, errorCode: Int) {
        updater.log("Sending chunk failed: " + errorCode)
    }

    override fun onSuccess(device: BluetoothDevice) {
        updater.log("Command sent")
    }
}
