package insets

import android.view.View
import androidx.core.view.ViewCompat

/**
 * Both return new wrappers and leave the wrapper passed in as it was.
 */
object InsetsDispatcher {
    /** The view's own handling of the insets (not its listener's), as the view leaves them. */
    @JvmStatic
    fun applyInsets(view: View, insets: WindowInsetsWrapper) =
        WindowInsetsWrapper(ViewCompat.onApplyWindowInsets(view, insets.impl))

    /** The insets dispatched to the view (its listener if it has one), as the view leaves them. */
    @JvmStatic
    fun dispatchInsets(view: View, insets: WindowInsetsWrapper) =
        WindowInsetsWrapper(ViewCompat.dispatchApplyWindowInsets(view, insets.impl))
}
