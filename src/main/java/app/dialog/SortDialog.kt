package app.dialog

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.RadioButton
import com.elrorel.miband.R

/**
 * Lets the user sort the faces by date or by downloads; apply (ClickHandler kind 2) stores the
 * choice and runs onSortChanged.
 */
class SortDialog(
    context: Context,
    val preferences: SortPreferences,
    val onSortChanged: () -> Any?
) : BaseDialog(context) {

    lateinit var binding: SortBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with a null parent, so the root's layout params are dropped; BaseDialog sets
        // the width in onStart.
        binding = SortBinding(layoutInflater.inflate(R.layout.dialog_sort, null, false))
        setContentView(binding.root)
        // Exactly one button starts checked, matching the stored order.
        binding.isDate.isChecked = preferences.isSortByDate()
        binding.isDownloads.isChecked = !preferences.isSortByDate()
        binding.applyButton.setOnClickListener(ClickHandler(this, 2))
    }

    /** The dialog's views (layout dialog_sort). */
    class SortBinding(val root: View) {
        val isDate: RadioButton = root.findViewById(R.id.sort_by_date)
        val isDownloads: RadioButton = root.findViewById(R.id.sort_by_downloads)
        val applyButton: View = root.findViewById(R.id.sort_apply)
    }
}

/** The sort order, stored in the default shared preferences: by date (newest first) unless set. */
class SortPreferences(context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun isSortByDate() = preferences.getBoolean("sort_by_date", true)

    /**
     * apply() writes to disk later, but the in-memory value changes at once, so the next
     * isSortByDate() already sees it.
     */
    fun setSortByDate(sortByDate: Boolean) = preferences.edit().putBoolean("sort_by_date", sortByDate).apply()
}
