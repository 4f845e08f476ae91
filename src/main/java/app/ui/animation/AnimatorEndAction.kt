/*
 * Runs an action when an animation ends: kind 0 clears the behavior's private currentAnimator
 * field through reflection, and any other kind hides the target ViewGroup with GONE.
 */
package app.ui.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior

class AnimatorEndAction(val target: Any, val kind: Int) : AnimatorListenerAdapter() {
  override fun onAnimationEnd(animation: Animator) {
    when (kind) {
      0 -> HideBottomViewOnScrollBehavior::class.java.getDeclaredField("currentAnimator")
        .apply { isAccessible = true }.set(target as HideBottomViewOnScrollBehavior<*>, null)
      else -> (target as ViewGroup).visibility = View.GONE
    }
  }
}
