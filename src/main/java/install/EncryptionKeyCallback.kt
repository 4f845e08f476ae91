package install

import android.content.Intent
import com.elrorel.miband.feature.install.InstallActivity

/**
 * Opens the system file picker for the key file; the activity's result handler reads the key.
 */
class EncryptionKeyCallback(private val activity: InstallActivity) : InstallController
{
    override fun confirm()
    {
        // Any MIME type is offered, so the picker does not filter by type; CATEGORY_OPENABLE
        // limits it to documents that can be opened as a stream.
        activity.resultLauncher.launch(
            Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        )
    }
}
