package app.dialog

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import panels.InstallInfoBinding

/**
 * Informational dialog whose one button just closes it.
 */
class InstallInfoDialog(
    context: Context
) : BaseDialog(context) {

    lateinit var binding: InstallInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(2131558495, null, false)

        // Look up the required child views; the ID of the first missing one is reported
        var missingId = 2131362014
        // Both text views must exist even though they are not kept in the binding, so a layout
        // missing them fails here.
        binding = run lookup@{
            val actionButton = ViewBindings.findChildViewById<Button>(view, 2131362014) ?: return@lookup null
            missingId = 2131362712
            ViewBindings.findChildViewById<TextView>(view, 2131362712) ?: return@lookup null
            missingId = 2131362721
            ViewBindings.findChildViewById<TextView>(view, 2131362721) ?: return@lookup null
            InstallInfoBinding(view as ConstraintLayout, actionButton)
        } ?: throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
        setContentView(view)

        (binding.actionButton as Button).setOnClickListener {
            // cancel() also fires any cancel listener a caller has set, unlike a plain dismiss.
            cancel()
        }
    }
}
