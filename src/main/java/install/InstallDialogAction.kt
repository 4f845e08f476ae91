/*
 * Runs one of two install actions as a no-argument function. Kind 0 shows a progress dialog and
 * starts BluetoothService with the activity's binPath; any other kind dismisses the premium offer
 * dialog and calls startInstall.
 */
package install

import android.content.Intent
import app.dialog.TextDialog
import com.elrorel.miband.MiBandApp
import com.elrorel.miband.R
import com.elrorel.miband.bluetooth.BluetoothService
import com.elrorel.miband.feature.install.InstallActivity
import com.zipoapps.premiumhelper.util.IconSnackbar
import model.MiBandModel

class InstallDialogAction(
    private val activity: InstallActivity,
    private val actionKind: Int
) : () -> Any?
{
    override fun invoke(): Any?
    {
        return when (actionKind)
        {
            0 ->
            {
                // The dialog is dismissed first and then reused if it already exists; it is only
                // built when null, with text that depends on the band model.
                activity.bondingDialog?.dismiss()
                if (activity.bondingDialog == null)
                {
                    val loadingMessage =
                        if (MiBandApp.bandModel(activity) == MiBandModel.MI_BAND_9)
                            activity.getString(R.string.install_in_progress_description, "Xiaomi Smart Band 9")
                        else
                            activity.getString(R.string.install_in_progress_description2)
                    activity.bondingDialog = TextDialog(activity, loadingMessage)
                }
                activity.bondingDialog?.show()

                val serviceIntent = Intent(activity, BluetoothService::class.java)
                serviceIntent.putExtra("path", activity.binPath)
                if (MiBandApp.bandModel(activity) == MiBandModel.MI_BAND_9)
                    // Only Mi Band 9 gets the bonded device address as an extra.
                    serviceIntent.putExtra("device_address", activity.bondedAddress)
                try
                {
                    activity.startService(serviceIntent)
                }
                catch (e: Exception)
                {
                    // If the service cannot be started, the dialog is dropped so that the next
                    // call builds a fresh one.
                    activity.bondingDialog?.dismiss()
                    activity.bondingDialog = null
                    IconSnackbar.show(
                        activity.binding.root,
                        R.drawable.ic_error,
                        activity.getString(R.string.install_failed)
                    )
                }
                Unit
            }

            else ->
            {
                activity.premiumOfferDialog?.dismiss()
                // Returns whatever startInstall returns.
                activity.startInstall()
            }
        }
    }
}
