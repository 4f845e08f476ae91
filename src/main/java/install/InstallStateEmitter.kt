/*
 * Turns each install state into UI feedback. Loading shows the progress bar; Installed,
 * KeyExtracted and Error hide it, show a snackbar and reset the shared state to null.
 */
package install

import analytics.AnalyticsLogger
import android.view.View
import com.elrorel.miband.R
import com.elrorel.miband.feature.install.InstallActivity
import com.zipoapps.premiumhelper.util.IconSnackbar
import kotlinx.coroutines.flow.FlowCollector

class InstallStateEmitter(private val activity: InstallActivity) : FlowCollector<InstallState?>
{
    override suspend fun emit(value: InstallState?)
    {
        when (value)
        {
            InstallState.Loading ->
            {
                activity.binding.progressBar.visibility = View.VISIBLE
            }

            InstallState.Installed ->
            {
                activity.binding.progressBar.visibility = View.GONE
                IconSnackbar.show(
                    activity.binding.root,
                    R.drawable.ic_check,
                    activity.getString(R.string.install_success_storage)
                )
                // Resetting to null lets a later identical state reach collectors again, because a
                // StateFlow skips values equal to its current one. Installed also logs analytics.
                activity.viewModel.mutableState.value = null
                AnalyticsLogger.trackInstall(activity, 800)
                AnalyticsLogger.logEvent("watch_face_installed_storage")
            }

            InstallState.KeyExtracted ->
            {
                activity.binding.progressBar.visibility = View.GONE
                IconSnackbar.show(
                    activity.binding.root,
                    R.drawable.ic_check,
                    activity.getString(R.string.key_extracted)
                )
                activity.viewModel.mutableState.value = null
            }

            is InstallState.Error ->
            {
                activity.binding.progressBar.visibility = View.GONE
                IconSnackbar.show(
                    activity.binding.root,
                    R.drawable.ic_error,
                    activity.getString(value.messageRes)
                )
                activity.viewModel.mutableState.value = null
            }

            // Success and null need no UI change, so they are ignored.
            InstallState.Success, null ->
            {
            }
        }
    }
}
