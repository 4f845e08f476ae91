package app.dialog

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.elrorel.miband.feature.install.InstallActivity
import androidx.viewbinding.ViewBindings
import install.InstallDialogAction
import holders.PremiumOfferBinding

/**
 * Offer dialog whose button runs the supplied action and then closes.
 */
class PremiumOfferDialog(
    activity: InstallActivity,
    val offer: () -> Any?
) : BaseDialog(activity) {

    lateinit var binding: PremiumOfferBinding
    val activity: InstallActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(2131558496, null, false)

        // Look up the required child views; the ID of the first missing one is reported
        var missingId = 2131362013
        // The image, container and title views are checked for existence only; just the button and
        // description are stored.
        binding = run lookup@{
            val actionButton = ViewBindings.findChildViewById<MaterialButton>(view, 2131362013) ?: return@lookup null
            missingId = 2131362272
            ViewBindings.findChildViewById<ImageView>(view, 2131362272) ?: return@lookup null
            missingId = 2131362273
            ViewBindings.findChildViewById<ImageView>(view, 2131362273) ?: return@lookup null
            missingId = 2131362283
            ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362283) ?: return@lookup null
            missingId = 2131362710
            val descriptionView = ViewBindings.findChildViewById<TextView>(view, 2131362710) ?: return@lookup null
            missingId = 2131362721
            ViewBindings.findChildViewById<TextView>(view, 2131362721) ?: return@lookup null
            val holder = PremiumOfferBinding(0)
            holder.actionButton = actionButton
            holder.descriptionView = descriptionView
            holder
        } ?: throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
        // Root cast also requires the layout to be a ConstraintLayout.
        setContentView(view as ConstraintLayout)

        // Formatted text with four string-resource arguments; the format string must take at least
        // four placeholders.
        val premium = activity.getString(
            2131951946,
            activity.getString(2131951944),
            activity.getString(2131952234),
            activity.getString(2131951898),
            activity.getString(2131951864)
        )
        (binding.descriptionView as TextView).text = premium

        (binding.actionButton as MaterialButton).setOnClickListener {
            offer()
            // The offer action runs before the dialog closes.
            cancel()
        }
    }

    init {
        this.activity = activity
    }
}
