package holders

import android.view.View

/** PremiumOfferDialog's views, filled in after the lookups. */
class PremiumOfferBinding(val kind: Int) {
    /**
     * Null until the lookups run, so callers must check before use.
     */
    var actionButton: View? = null
    var descriptionView: View? = null
}
