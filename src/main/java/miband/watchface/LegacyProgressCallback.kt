/*
 * Used by the Band 6 upload, it works out the same overall percentage as Band7ProgressCallback:
 * (progressScale × progress + startProgress) × 100, rounded and passed to the listener if one is
 * set.
 */
package miband.watchface

import android.bluetooth.BluetoothDevice
import callbacks.ProgressCallback
import math.MathUtils

class LegacyProgressCallback(
    val progressScale: Double,
    val startProgress: Double,
    val updater: LegacyFirmwareUpdate
) : ProgressCallback {

    override fun onProgress(device: BluetoothDevice, progress: Int) {
        val rounded = MathUtils.round((progressScale * progress + startProgress) * 100)
        val listener = updater.listener
        listener?.updateProgress(rounded)
    }
}
