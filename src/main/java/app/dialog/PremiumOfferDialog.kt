/*
 * Shows a premium offer dialog built from dialog_premium_offer. onCreate checks that six views
 * exist, keeps the action button and description view in a holder, fills the description with a
 * formatted string, and makes the button run the offer callback and then cancel the dialog. The
 * activity passed in is stored by the init block and is used to resolve the string resources.
 */
package app.dialog

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elrorel.miband.R
import com.google.android.material.button.MaterialButton
import com.elrorel.miband.feature.install.InstallActivity
import androidx.viewbinding.ViewBindings
import install.InstallDialogAction
import holders.PremiumOfferBinding

class PremiumOfferDialog(
    activity: InstallActivity,
    val offer: () -> Any?
) : BaseDialog(activity) {

    lateinit var binding: PremiumOfferBinding
    val activity: InstallActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.dialog_premium_offer, null, false)

        // Look up the required child views; the ID of the first missing one is reported
        var missingId = R.id.btn_offer
        // Only the button and description are kept; the image, badge, offer layout and title
        // lookups serve just to fail early with their ID if absent.
        binding = run lookup@{
            val actionButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btn_offer) ?: return@lookup null
            missingId = R.id.image_offer
            ViewBindings.findChildViewById<ImageView>(view, R.id.image_offer) ?: return@lookup null
            missingId = R.id.image_offer_badge
            ViewBindings.findChildViewById<ImageView>(view, R.id.image_offer_badge) ?: return@lookup null
            missingId = R.id.layout_offer
            ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.layout_offer) ?: return@lookup null
            missingId = R.id.tv_description
            val descriptionView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_description) ?: return@lookup null
            missingId = R.id.tv_title
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) ?: return@lookup null
            // The holder's fields are assigned after construction and later read back through
            // casts, so they must hold the MaterialButton and TextView found here.
            val holder = PremiumOfferBinding(0)
            holder.actionButton = actionButton
            holder.descriptionView = descriptionView
            holder
        } ?: throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
        setContentView(view as ConstraintLayout)

        // offer_text is formatted with the four other strings as its arguments in the order
        // listed, so its placeholders must follow that order.
        val premium = activity.getString(
            R.string.offer_text,
            activity.getString(R.string.offer_intro),
            activity.getString(R.string.offer_tip_wait),
            activity.getString(R.string.offer_tip_close),
            activity.getString(R.string.offer_tip_bluetooth)
        )
        (binding.descriptionView as TextView).text = premium

        (binding.actionButton as MaterialButton).setOnClickListener {
            offer()
            cancel()
        }
    }

    init {
        this.activity = activity
    }
}
