package callbacks

import android.bluetooth.BluetoothDevice

/** The library's success callback, answered by onSuccess. */
interface SuccessCallback : no.nordicsemi.android.ble.callback.SuccessCallback {
    fun onSuccess(device: BluetoothDevice)

    /**
     * Implementers write only onSuccess; the library calls this override.
     */
    override fun onRequestCompleted(device: BluetoothDevice) = onSuccess(device)
}
