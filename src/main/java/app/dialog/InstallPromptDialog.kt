/*
 * Shows a confirmation dialog whose title, message and button label come from the constructor.
 * onCreate inflates dialog_install_prompt, binds its three views, fills them in, and wires the
 * button so the confirm action runs before the dialog is cancelled.
 */
package app.dialog

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elrorel.miband.R
import com.elrorel.miband.feature.install.InstallActivity
import androidx.viewbinding.ViewBindings
import install.InstallDialogAction
import screens.InstallPromptBinding

class InstallPromptDialog(
    activity: InstallActivity,
    val title: String,
    val message: String,
    val buttonText: String,
    onConfirm: InstallDialogAction
) : BaseDialog(activity) {

    lateinit var binding: InstallPromptBinding
    /**
     * Holds the constructor's action as a () -> Any? function, so the click handler can call it
     * directly as onConfirm().
     */
    val onConfirm: () -> Any? = onConfirm
    val onDismiss: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.dialog_install_prompt, null, false)

        // Look up the required child views; the ID of the first missing one is reported
        var missingId = R.id.btn_action
        binding = run lookup@{
            val actionButton = ViewBindings.findChildViewById<Button>(view, R.id.btn_action) ?: return@lookup null
            missingId = R.id.tv_message
            val messageView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_message) ?: return@lookup null
            missingId = R.id.tv_title
            val titleView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) ?: return@lookup null
            InstallPromptBinding(view as ConstraintLayout, actionButton, messageView, titleView)
        } ?: throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
        setContentView(view)

        binding.titleView.text = title
        binding.messageView.text = message
        binding.actionButton.text = buttonText

        // The action runs while the dialog is still showing, and cancel() comes second; cancel
        // also dismisses the dialog, which fires the dismiss listener set below.
        binding.actionButton.setOnClickListener {
            onConfirm()
            cancel()
        }

        setOnDismissListener {
            onDismiss?.invoke()
        }
    }
}
