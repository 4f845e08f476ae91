/*
 * Feeds install states from the view model into an InstallStateEmitter; collection suspends until
 * cancelled.
 */
package install

import com.elrorel.miband.feature.install.InstallActivity

class CollectInstallStateJob(private val activity: InstallActivity)
{
    suspend fun collectInstallState()
    {
        activity.viewModel.state.collect(InstallStateEmitter(activity))
    }
}
