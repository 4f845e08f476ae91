package views

import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

/** The filter dialog's views (layout dialog_watch_filter). */
class WatchFilterBinding(
    val root: LinearLayout,
    val cancelButton: TextView,
    val applyButton: TextView,
    val allLanguagesButton: RadioButton,
    val firstWatchTypeButton: RadioButton,
    val secondWatchTypeButton: RadioButton,
    val firstLanguageButton: RadioButton,
    val secondLanguageButton: RadioButton,
    val thirdLanguageButton: RadioButton,
    val fourthLanguageButton: RadioButton,
    val fifthLanguageButton: RadioButton,
    val sixthLanguageButton: RadioButton,
    val categoriesLayout: LinearLayout,
    val watchTypesLayout: LinearLayout,
    val languagesLayout: LinearLayout,
    val categorySpinner: Spinner
)
