/*
 * Collects install state while the activity is at least CREATED. Collection is cancelled when the
 * activity drops below that state and restarted when it returns.
 */
package install

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.elrorel.miband.feature.install.InstallActivity

class ObserveInstallStateJob(private val activity: InstallActivity)
{
    suspend fun observeInstallState()
    {
        activity.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
            CollectInstallStateJob(activity).collectInstallState()
        }
    }
}
