/*
 * Wraps the outcomes of a Bluetooth permission request as no-argument functions. The granted
 * callback runs the action it was given. The denied and rationale callbacks each show an icon
 * snackbar over the activity, one with an error icon and message and the other with an info icon
 * and message.
 */
package util

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.elrorel.miband.R
import com.zipoapps.permissions.MultiplePermissionsRequester
import com.zipoapps.premiumhelper.util.IconSnackbar

class PermissionGrantedCallback(private val action: () -> Unit) : () -> Unit
{
    override fun invoke() = action()
}

/** Tells the user that installing needs the Bluetooth permissions that were refused. */
class PermissionDeniedCallback(
    private val activity: AppCompatActivity,
    val requester: MultiplePermissionsRequester
) : () -> Unit
{
    // android.R.id.content is the activity's root content view, so the snackbar lies over
    // whichever screen is showing.
    override fun invoke() = IconSnackbar.show(
        activity.findViewById<View>(android.R.id.content),
        R.drawable.ic_error,
        activity.getString(R.string.bluetooth_permission_denied)
    )
}

/** Tells the user why Bluetooth access is needed. */
class PermissionRationaleCallback(private val activity: AppCompatActivity) : () -> Unit
{
    override fun invoke() = IconSnackbar.show(
        activity.findViewById<View>(android.R.id.content),
        R.drawable.ic_info,
        activity.getString(R.string.bluetooth_permission_rationale)
    )
}
