package callbacks

import android.bluetooth.BluetoothDevice
import no.nordicsemi.android.ble.callback.WriteProgressCallback

/** The library's split-write progress callback; progress is the index of the packet just sent. */
interface ProgressCallback : WriteProgressCallback {
    fun onProgress(device: BluetoothDevice, progress: Int)

    /**
     * The packet's data is dropped; only its index reaches onProgress, so it counts packets, not
     * percent.
     */
    override fun onPacketSent(device: BluetoothDevice, data: ByteArray?, index: Int) = onProgress(device, index)
}
