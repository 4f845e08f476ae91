/*
 * Turns a chunk's progress into an overall percentage: (progress × progressScale + startProgress)
 * × 100, then rounded. For example, 3, 0.0064 and 0.2048 give 22.4 before rounding.
 */
package miband.watchface

import android.bluetooth.BluetoothDevice
import callbacks.ProgressCallback
import math.MathUtils

class Band7ProgressCallback(
    val updater: Band7FirmwareUpdate,
    val startProgress: Double,
    val progressScale: Double
) : ProgressCallback {

    override fun onProgress(device: BluetoothDevice, progress: Int) {
        val overall = ((progress * progressScale) + startProgress) * 100
        updater.listener?.updateProgress(MathUtils.round(overall))
    }
}
