package res

import androidx.appcompat.R.attr as A

/**
 * Each index into textView is an attribute's position in this list, so inserting or reordering
 * entries shifts every index after it.
 */
object Styleables {
    /**
     * AppCompatTextView's attributes in the library's own order, so index 14 is
     * emojiCompatEnabled (this build's generated R sorts them otherwise).
     */
    @JvmField
    val textView = intArrayOf(
        android.R.attr.textAppearance, A.autoSizeMaxTextSize, A.autoSizeMinTextSize, A.autoSizePresetSizes,
        A.autoSizeStepGranularity, A.autoSizeTextType, A.drawableBottomCompat, A.drawableEndCompat,
        A.drawableLeftCompat, A.drawableRightCompat, A.drawableStartCompat, A.drawableTint, A.drawableTintMode,
        A.drawableTopCompat, A.emojiCompatEnabled, A.firstBaselineToTopHeight, A.fontFamily,
        A.fontVariationSettings, A.lastBaselineToBottomHeight, A.lineHeight, A.textAllCaps, A.textLocale,
    )
}
