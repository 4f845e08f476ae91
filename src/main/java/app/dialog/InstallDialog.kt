package app.dialog

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.elrorel.miband.R
import com.elrorel.miband.databinding.ActivityInstallBinding
import com.elrorel.miband.feature.install.InstallActivity
import com.zipoapps.premiumhelper.util.p_2
import install.InstallController
import listener.ClickListener
import listener.ConfirmClickListener

class InstallDialog(
    val activity: InstallActivity,
    val controller: InstallController,
) : BaseDialog(activity) {
  lateinit var binding: ActivityInstallBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val view = layoutInflater.inflate(R.layout.activity_install, null, false)

    // Fails the same way a generated view binding does when a required child view is absent.
    fun missingView(id: Int) =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    // Every listed view is required, including the ones not kept in the binding; a layout missing
    // any of them fails here with its resource name rather than later with a bare null.
    val cancel = p_2.r(R.id.cancel, view) as MaterialButton? ?: throw missingView(R.id.cancel)
    val confirm = p_2.r(R.id.confirm, view) as MaterialButton? ?: throw missingView(R.id.confirm)
    val description = p_2.r(R.id.description, view) as TextView? ?: throw missingView(R.id.description)
    val hintTitle = p_2.r(R.id.hint_title, view) as TextView? ?: throw missingView(R.id.hint_title)
    p_2.r(R.id.hint_message, view) as TextView? ?: throw missingView(R.id.hint_message)
    val hintWatch = p_2.r(R.id.hint_watch, view) as TextView? ?: throw missingView(R.id.hint_watch)
    p_2.r(R.id.hint_mijia, view) as TextView? ?: throw missingView(R.id.hint_mijia)
    val hintWear = p_2.r(R.id.hint_wear, view) as TextView? ?: throw missingView(R.id.hint_wear)
    p_2.r(R.id.hint_location_label, view) as TextView? ?: throw missingView(R.id.hint_location_label)
    val hintLocation = p_2.r(R.id.hint_location, view) as TextView? ?: throw missingView(R.id.hint_location)
    p_2.r(R.id.message, view) as TextView? ?: throw missingView(R.id.message)

    // Binding is assigned only after all lookups pass, so it is never initialized over a partly
    // missing layout.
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

    setContentView(view)

    // Each text is formatted with the watch name as its argument.
    binding.hintWatch.text = activity.getString(R.string.text_install_description, activity.getString(R.string.text_watch))
    binding.description.text = activity.getString(R.string.text_install_confirm, activity.getString(R.string.text_watch))
    binding.hintTitle.text = activity.getString(R.string.text_install_cancel, activity.getString(R.string.text_watch))

    // The inserted phrases are parsed as HTML in compact mode so their markup shows as styling
    // inside the message.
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

    // The description acts as the button that opens the wearable app, through kind 0 of
    // ClickHandler.
    binding.description.setOnClickListener(ClickHandler(this, 0))
    binding.confirm.setOnClickListener(ClickListener(this, 2))
    binding.cancel.setOnClickListener(ConfirmClickListener(this, 1))
  }
}
