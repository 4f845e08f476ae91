/*
 * Shows install instructions as a dialog over an InstallActivity. onCreate inflates the layout,
 * looks up each child by ID and throws NullPointerException naming the resource if any is missing,
 * then builds the binding from the found views. The texts are filled from string templates that
 * take the watch name or HTML-parsed fragments as format arguments, and the three buttons get
 * their click listeners, each with this dialog as target.
 */
package app.dialog

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.elrorel.miband.R
import com.elrorel.miband.databinding.ActivityInstallBinding
import com.elrorel.miband.feature.install.InstallActivity
import androidx.viewbinding.ViewBindings
import install.InstallController
import listener.ClickListener
import listener.ConfirmClickListener

class InstallDialog(
    val activity: InstallActivity,
    val controller: InstallController,
) : BaseDialog(activity) {
  /**
   * Assigned only in onCreate; reading it earlier throws UninitializedPropertyAccessException,
   * which matters for ClickHandler kind 0, which reads its root.
   */
  lateinit var binding: ActivityInstallBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val view = layoutInflater.inflate(R.layout.activity_install, null, false)

    // Fails the same way a generated view binding does when a required child view is absent.
    fun missingView(id: Int) =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    val cancel = ViewBindings.findChildViewById<MaterialButton>(view, R.id.cancel) ?: throw missingView(R.id.cancel)
    val confirm = ViewBindings.findChildViewById<MaterialButton>(view, R.id.confirm) ?: throw missingView(R.id.confirm)
    val description = ViewBindings.findChildViewById<TextView>(view, R.id.description) ?: throw missingView(R.id.description)
    val hintTitle = ViewBindings.findChildViewById<TextView>(view, R.id.hint_title) ?: throw missingView(R.id.hint_title)
    // Views like this one are only checked for presence and not kept, since the binding holds just
    // the root and seven child views.
    ViewBindings.findChildViewById<TextView>(view, R.id.hint_message) ?: throw missingView(R.id.hint_message)
    val hintWatch = ViewBindings.findChildViewById<TextView>(view, R.id.hint_watch) ?: throw missingView(R.id.hint_watch)
    ViewBindings.findChildViewById<TextView>(view, R.id.hint_mijia) ?: throw missingView(R.id.hint_mijia)
    val hintWear = ViewBindings.findChildViewById<TextView>(view, R.id.hint_wear) ?: throw missingView(R.id.hint_wear)
    ViewBindings.findChildViewById<TextView>(view, R.id.hint_location_label) ?: throw missingView(R.id.hint_location_label)
    val hintLocation = ViewBindings.findChildViewById<TextView>(view, R.id.hint_location) ?: throw missingView(R.id.hint_location)
    ViewBindings.findChildViewById<TextView>(view, R.id.message) ?: throw missingView(R.id.message)

    binding = ActivityInstallBinding(
        view as ConstraintLayout,
        cancel,
        confirm,
        description,
        hintTitle,
        hintWatch,
        hintWear,
        hintLocation,
    )

    // Content is set only after all lookups succeed, so a missing view fails before anything is
    // shown.
    setContentView(view)

    binding.hintWatch.text = activity.getString(R.string.text_install_description, activity.getString(R.string.text_watch))
    binding.description.text = activity.getString(R.string.text_install_confirm, activity.getString(R.string.text_watch))
    binding.hintTitle.text = activity.getString(R.string.text_install_cancel, activity.getString(R.string.text_watch))

    // Each fragment is parsed from HTML in compact mode, then substituted into the template as a
    // format argument.
    val message3 = activity.getString(
        R.string.text_install_message_3,
        Html.fromHtml(activity.getString(R.string.text_permission_accept), Html.FROM_HTML_MODE_COMPACT),
        Html.fromHtml(activity.getString(R.string.text_location_services), Html.FROM_HTML_MODE_COMPACT),
        Html.fromHtml(activity.getString(R.string.text_turn_on), Html.FROM_HTML_MODE_COMPACT),
    )
    binding.hintWear.text = message3

    binding.hintLocation.text = activity.getString(
        R.string.text_install_watch,
        Html.fromHtml(activity.getString(R.string.text_location_services), Html.FROM_HTML_MODE_COMPACT),
    )

    // ClickHandler kind 0 casts its target back to InstallDialog, so this dialog must be the
    // target; confirm and cancel use kinds 2 and 1 of their own listener classes.
    binding.description.setOnClickListener(ClickHandler(this, 0))
    binding.confirm.setOnClickListener(ClickListener(this, 2))
    binding.cancel.setOnClickListener(ConfirmClickListener(this, 1))
  }
}
