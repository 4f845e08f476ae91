package callbacks

import android.bluetooth.BluetoothDevice
import no.nordicsemi.android.ble.callback.FailCallback

/** The library's fail callback, answered by onFailure with the library's reason or GATT status. */
interface FailureCallback : FailCallback {
    fun onFailure(device: BluetoothDevice, errorCode: Int)

    /**
     * Implementers write only onFailure; the library calls this override.
     */
    override fun onRequestFailed(device: BluetoothDevice, status: Int) = onFailure(device, status)
}
