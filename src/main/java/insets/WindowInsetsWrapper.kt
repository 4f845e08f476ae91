package insets

import androidx.core.view.WindowInsetsCompat

/** Window insets ([impl]) read and replaced through their system window sides. */
@Suppress("DEPRECATION")
class WindowInsetsWrapper(@JvmField val impl: WindowInsetsCompat) {
    fun getLeftInset() = impl.systemWindowInsetLeft
    fun getTopInset() = impl.systemWindowInsetTop
    fun getRightInset() = impl.systemWindowInsetRight
    fun getBottomInset() = impl.systemWindowInsetBottom

    /**
     * Returns a new wrapper. Insets are immutable, so this one keeps its old values.
     */
    fun replaceInsets(left: Int, top: Int, right: Int, bottom: Int) =
        WindowInsetsWrapper(impl.replaceSystemWindowInsets(left, top, right, bottom))
}
