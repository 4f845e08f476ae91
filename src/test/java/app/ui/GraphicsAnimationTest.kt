/*
 * Checks that ScaledDrawable rounds its scaled intrinsic size and leaves an unknown size
 * unchanged, and that AnimatorEndAction's two kinds clear a behaviour's running animator or hide a
 * view group.
 */
package app.ui

import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.widget.FrameLayout
import app.ui.animation.AnimatorEndAction
import app.ui.graphics.ScaledDrawable
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GraphicsAnimationTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun roundingAndEndActions() {
        val scaled = ScaledDrawable(ShapeDrawable().apply { intrinsicWidth = 40; intrinsicHeight = 41 }, 1.5f)
        // 40 × 1.5 = 60, and 41 × 1.5 = 61.5, which rounds up to 62.
        assertEquals(listOf(60, 62), scaled.run { listOf(intrinsicWidth, intrinsicHeight) })
        // A ColorDrawable reports -1 (no intrinsic size), and it stays -1 rather than being
        // doubled to -2.
        assertEquals(-1, ScaledDrawable(ColorDrawable(), 2f).intrinsicHeight)

        val behavior = HideBottomViewOnScrollBehavior<View>()
        behavior.slideDown(View(context))
        val current = HideBottomViewOnScrollBehavior::class.java.getDeclaredField("currentAnimator")
        current.isAccessible = true
        // slideDown starts an animation, which the behaviour keeps in its private currentAnimator
        // field.
        assertNotNull(current.get(behavior))
        // Kind 0 ends the animation on a behaviour by clearing its current animator.
        AnimatorEndAction(behavior, 0).onAnimationEnd(ValueAnimator())
        assertNull(current.get(behavior))

        val group = FrameLayout(context)
        // Kind 1 on a view group sets it to GONE when the animation ends.
        AnimatorEndAction(group, 1).onAnimationEnd(ValueAnimator())
        assertEquals(View.GONE, group.visibility)
    }
}
