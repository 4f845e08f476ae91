/*
 * Wraps one of three activity actions as a no-argument function chosen by actionKind: cancel an
 * install, read the Bluetooth adapter, or finish an install.
 */
package install

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.elrorel.miband.R
import com.elrorel.miband.feature.install.InstallActivity
import com.elrorel.miband.feature.main.activity.MainActivity
import com.zipoapps.premiumhelper.util.IconSnackbar

class InstallActivityAction(
    private val activity: AppCompatActivity,
    private val actionKind: Int
) : () -> Any?
{
    override fun invoke(): Any?
    {
        // Kinds 0 and 1 cast the activity to InstallActivity and every other kind casts it to
        // MainActivity, so a mismatched activity throws ClassCastException outside any catch.
        return when (actionKind)
        {
            0 ->
            {
                val installActivity = activity as InstallActivity
                try
                {
                    installActivity.sendBroadcast(Intent("com.elrorel.miband.ACTION_STOP_INSTALLATION"))
                    IconSnackbar.show(
                        installActivity.binding.root,
                        R.drawable.ic_error,
                        installActivity.getString(R.string.install_cancelled)
                    )
                }
                catch (e: Exception)
                {
                    // Stopping the installation is best effort; failures are ignored
                }
                // Returns Unit so kind 0 still yields a value.
                Unit
            }
            1 -> (activity as InstallActivity).bluetoothAdapter
            else -> (activity as MainActivity).finishInstall()
        }
    }
}
