/*
 * Shows a fixed informational install dialog from the dialog_install_info layout. onCreate
 * inflates it, checks that its button and two text views exist, wraps the root and button in a
 * binding, and makes the button cancel the dialog.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.elrorel.miband.R
import panels.InstallInfoBinding

class InstallInfoDialog(
    context: Context
) : BaseDialog(context) {

    lateinit var binding: InstallInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.dialog_install_info, null, false)

        // Look up the required child views; the ID of the first missing one is reported
        var missingId = R.id.btn_action
        // The labeled run returns null at the first lookup that fails, so the elvis throw reports
        // whichever ID missingId holds at that moment.
        binding = run lookup@{
            val actionButton = ViewBindings.findChildViewById<Button>(view, R.id.btn_action) ?: return@lookup null
            missingId = R.id.tv_message
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_message) ?: return@lookup null
            missingId = R.id.tv_title
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) ?: return@lookup null
            // The text views are only checked for presence; the root must be a ConstraintLayout or
            // this cast throws.
            InstallInfoBinding(view as ConstraintLayout, actionButton)
        } ?: throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
        setContentView(view)

        binding.actionButton.setOnClickListener {
            cancel()
        }
    }
}
