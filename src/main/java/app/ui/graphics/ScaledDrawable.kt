/*
 * Draws a child drawable scaled by one factor on both axes and reports a scaled intrinsic size,
 * while alpha, color filter, opacity and animation calls pass straight to the child.
 */
package app.ui.graphics

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import kotlin.math.roundToInt

class ScaledDrawable(val child: Drawable, val scaleX: Float) : Drawable(), Animatable {
  val scaleY = scaleX

  override fun draw(canvas: Canvas) {
    // Restoring in finally undoes the scale even if the child throws, so later drawing on the
    // canvas is unaffected.
    val saveCount = canvas.save()

    try {
      canvas.scale(scaleX, scaleY)
      child.draw(canvas)
    } finally {
      canvas.restoreToCount(saveCount)
    }
  }

  /**
   * -1 means no intrinsic size and is kept as is; otherwise, for example, 24 at factor 1.5 gives
   * 36.
   */
  override fun getIntrinsicHeight(): Int =
      if (child.intrinsicHeight == -1) -1 else (child.intrinsicHeight * scaleY).roundToInt()

  override fun getIntrinsicWidth(): Int =
      if (child.intrinsicWidth == -1) -1 else (child.intrinsicWidth * scaleX).roundToInt()

  override fun getOpacity(): Int = child.opacity

  override fun isRunning(): Boolean = child is Animatable && child.isRunning

  override fun setAlpha(alpha: Int) {
    child.alpha = alpha
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    child.colorFilter = colorFilter
  }

  override fun start() {
    if (child is Animatable) {
      child.start()
    }
  }

  override fun stop() {
    if (child is Animatable) {
      child.stop()
    }
  }
}
