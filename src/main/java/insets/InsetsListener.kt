package insets

import android.view.View

/** Applies window insets to a view and returns what is left of them. */
fun interface InsetsListener {
    /**
     * Return what is left for the children; returning the input unchanged consumes nothing.
     */
    fun onApplyWindowInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper
}
