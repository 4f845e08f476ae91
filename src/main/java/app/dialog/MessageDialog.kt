/*
 * Shows a title and message with a single button as a dialog over an InstallActivity, building its
 * binding from views looked up by ID and failing with NullPointerException naming any missing one.
 */
package app.dialog

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elrorel.miband.R
import com.elrorel.miband.databinding.ActivityMessageBinding
import com.elrorel.miband.feature.install.InstallActivity
import androidx.viewbinding.ViewBindings
import install.InstallDialogPresenter
import listener.BuyClickListener

class MessageDialog(
    activity: InstallActivity,
    val title: String,
    val message: String,
    val listener: () -> Any?
) : BaseDialog(activity) {
  /**
   * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
   */
  lateinit var binding: ActivityMessageBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val view = layoutInflater.inflate(R.layout.activity_message, null, false)

    // Fails the same way a generated view binding does when a required child view is absent.
    fun missingView(id: Int) =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    val button = ViewBindings.findChildViewById<Button>(view, R.id.button) ?: throw missingView(R.id.button)
    val titleView = ViewBindings.findChildViewById<TextView>(view, R.id.title) ?: throw missingView(R.id.title)
    val messageView = ViewBindings.findChildViewById<TextView>(view, R.id.message) ?: throw missingView(R.id.message)

    binding = ActivityMessageBinding(
        view as ConstraintLayout,
        button,
        titleView,
        messageView,
    )

    setContentView(view)

    // Texts are applied after setContentView, each replacing whatever the layout declares.
    binding.title.text = title
    binding.message.text = message

    // The button listener gets this dialog with kind 4 as its target.
    binding.button.setOnClickListener(BuyClickListener(this, 4))
  }
}
