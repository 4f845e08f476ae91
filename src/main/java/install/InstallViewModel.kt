/*
 * Holds the install state shared by the jobs and the activity: a mutable internal flow that starts
 * as null and is exposed read-only.
 */
package install

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class InstallViewModel(app: Application) : AndroidViewModel(app)
{
    internal val mutableState = MutableStateFlow<InstallState?>(null)
    val state = mutableState.asStateFlow()
}
