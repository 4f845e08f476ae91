/*
 * Builds a filter dialog for watch types, languages and category from the shared WatchFilter.
 * onCreate inflates dialog_watch_filter, binds fifteen child views, shows or hides the three
 * sections by flag, loads the filter's current values into the controls, and only then registers
 * this dialog as the change listener for the seven language buttons. onCheckedChanged keeps a
 * single language option checked, and the apply button copies the checked tags and spinner choice
 * back before notifying the listener.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.elrorel.miband.R
import com.elrorel.miband.feature.main.activity.MainActivity
import com.elrorel.miband.model.WatchFilter
import androidx.viewbinding.ViewBindings
import listeners.FilterChangeListener
import views.WatchFilterBinding

/**
 * Filter dialog with optional watch-type, language and category sections. On apply, the choices
 * are written into the shared filter object and the listener is notified to read it.
 */
class WatchFilterDialog(
    val activity: MainActivity,
    val filter: WatchFilter,
    val showWatchTypes: Boolean,
    val showLanguages: Boolean,
    val showCategories: Boolean,
    val onFilterChanged: FilterChangeListener
) : BaseDialog(activity),
    CompoundButton.OnCheckedChangeListener {

    lateinit var binding: WatchFilterBinding
    /**
     * Set while onCheckedChanged is changing buttons itself, because each isChecked assignment
     * that changes state calls this listener again; the flag turns those nested calls into no-ops.
     */
    var updatingChecks = false

    /**
     * Every callback from one of the seven language buttons leaves that button as the only checked
     * one; e.g. clicking the third language button unchecks "all" and the other five.
     */
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {

        if (updatingChecks) return

        updatingChecks = true

        // Keep only the clicked language option checked
        binding.fifthLanguageButton.isChecked = buttonView == binding.fifthLanguageButton
        binding.fourthLanguageButton.isChecked = buttonView == binding.fourthLanguageButton
        binding.firstLanguageButton.isChecked = buttonView == binding.firstLanguageButton
        binding.secondLanguageButton.isChecked = buttonView == binding.secondLanguageButton
        binding.sixthLanguageButton.isChecked = buttonView == binding.sixthLanguageButton
        binding.thirdLanguageButton.isChecked = buttonView == binding.thirdLanguageButton
        binding.allLanguagesButton.isChecked = buttonView == binding.allLanguagesButton

        // Cleared only after all seven assignments, so the nested callbacks they trigger are all
        // ignored.
        updatingChecks = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.dialog_watch_filter, null, false)

        // Look up the required child views; the ID of the first missing one is reported
        var missingId = R.id.btn_filter_cancel
        // Each missingId update precedes its lookup, so when the labeled run returns null the
        // thrown message names the first ID not found; the root must also be a LinearLayout for
        // the cast.
        binding = run lookup@{
            val cancelButton = ViewBindings.findChildViewById<TextView>(view, R.id.btn_filter_cancel) ?: return@lookup null
            missingId = R.id.btn_filter_apply
            val applyButton = ViewBindings.findChildViewById<TextView>(view, R.id.btn_filter_apply) ?: return@lookup null
            missingId = R.id.btn_language_all
            val allLanguagesButton = ViewBindings.findChildViewById<RadioButton>(view, R.id.btn_language_all) ?: return@lookup null
            missingId = R.id.btn_watch_type_1
            val firstWatchTypeButton = ViewBindings.findChildViewById<RadioButton>(view, R.id.btn_watch_type_1) ?: return@lookup null
            missingId = R.id.btn_watch_type_2
            val secondWatchTypeButton = ViewBindings.findChildViewById<RadioButton>(view, R.id.btn_watch_type_2) ?: return@lookup null
            missingId = R.id.btn_language_1
            val firstLanguageButton = ViewBindings.findChildViewById<RadioButton>(view, R.id.btn_language_1) ?: return@lookup null
            missingId = R.id.btn_language_2
            val secondLanguageButton = ViewBindings.findChildViewById<RadioButton>(view, R.id.btn_language_2) ?: return@lookup null
            missingId = R.id.btn_language_3
            val thirdLanguageButton = ViewBindings.findChildViewById<RadioButton>(view, R.id.btn_language_3) ?: return@lookup null
            missingId = R.id.btn_language_4
            val fourthLanguageButton = ViewBindings.findChildViewById<RadioButton>(view, R.id.btn_language_4) ?: return@lookup null
            missingId = R.id.btn_language_5
            val fifthLanguageButton = ViewBindings.findChildViewById<RadioButton>(view, R.id.btn_language_5) ?: return@lookup null
            missingId = R.id.btn_language_6
            val sixthLanguageButton = ViewBindings.findChildViewById<RadioButton>(view, R.id.btn_language_6) ?: return@lookup null
            missingId = R.id.layout_categories
            val categoriesLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_categories) ?: return@lookup null
            missingId = R.id.layout_watch_types
            val watchTypesLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_watch_types) ?: return@lookup null
            missingId = R.id.layout_languages
            val languagesLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout_languages) ?: return@lookup null
            missingId = R.id.spinner_category
            val categorySpinner = ViewBindings.findChildViewById<Spinner>(view, R.id.spinner_category) ?: return@lookup null
            WatchFilterBinding(
                view as LinearLayout,
                cancelButton,
                applyButton,
                allLanguagesButton,
                firstWatchTypeButton,
                secondWatchTypeButton,
                firstLanguageButton,
                secondLanguageButton,
                thirdLanguageButton,
                fourthLanguageButton,
                fifthLanguageButton,
                sixthLanguageButton,
                categoriesLayout,
                watchTypesLayout,
                languagesLayout,
                categorySpinner
            )
        } ?: throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )

        setContentView(view)

        // Visibility logic
        binding.watchTypesLayout.visibility =
            if (showWatchTypes) View.VISIBLE else View.GONE

        binding.languagesLayout.visibility =
            if (showLanguages) View.VISIBLE else View.GONE

        binding.categoriesLayout.visibility =
            if (showCategories) View.VISIBLE else View.GONE


        // Buttons
        binding.cancelButton.setOnClickListener {
            dismiss()
        }

        // Apply rebuilds languages and watch types from scratch: each list is cleared, then the
        // tags of checked buttons are added in button order, so every tag must be a String. The
        // all option is not in the language list, so choosing it leaves languages empty.
        binding.applyButton.setOnClickListener {

            filter.languages.clear()
            listOf(
                binding.firstLanguageButton, binding.secondLanguageButton, binding.thirdLanguageButton,
                binding.fourthLanguageButton, binding.fifthLanguageButton, binding.sixthLanguageButton
            ).filter { it.isChecked }.mapTo(filter.languages) { it.tag as String }
            filter.watchTypes.clear()
            listOf(binding.firstWatchTypeButton, binding.secondWatchTypeButton)
                .filter { it.isChecked }.mapTo(filter.watchTypes) { it.tag as String }
            // Position 0 is "All".
            filter.selectedCategory = if (binding.categorySpinner.selectedItemPosition == 0) null
                else binding.categorySpinner.selectedItem as String
            // The listener is told only after all three fields are written, so it reads the
            // complete new filter.
            onFilterChanged.filterChanged()

            dismiss()
        }


        // Language selection
        binding.allLanguagesButton.isChecked = filter.languages.isEmpty()

        // Buttons are set straight from the list without the one-checked rule, since the change
        // listeners are not attached yet; a list with two tags checks two buttons.
        if (filter.languages.isNotEmpty()) {

            val selected = filter.languages

            binding.fifthLanguageButton.isChecked =
                selected.contains(binding.fifthLanguageButton.tag)

            binding.fourthLanguageButton.isChecked =
                selected.contains(binding.fourthLanguageButton.tag)

            binding.firstLanguageButton.isChecked =
                selected.contains(binding.firstLanguageButton.tag)

            binding.secondLanguageButton.isChecked =
                selected.contains(binding.secondLanguageButton.tag)

            binding.sixthLanguageButton.isChecked =
                selected.contains(binding.sixthLanguageButton.tag)

            binding.thirdLanguageButton.isChecked =
                selected.contains(binding.thirdLanguageButton.tag)
        }


        // Watch type selection
        if (filter.watchTypes.isNotEmpty()) {

            val selected = filter.watchTypes

            binding.firstWatchTypeButton.isChecked =
                selected.contains(binding.firstWatchTypeButton.tag)

            binding.secondWatchTypeButton.isChecked =
                selected.contains(binding.secondWatchTypeButton.tag)
        }


        // Category spinner
        val category = filter.selectedCategory

        // Null or empty leaves the spinner at its layout default; a name not in the table selects
        // position 0, the "All" entry.
        if (!category.isNullOrEmpty()) {

            // These positions must match the spinner's item order; e.g. "Movies" selects position
            // 7, and apply then stores that item's text back.
            val index = when (category) {

                "Anime" -> 2
                "Animals" -> 1
                "Animated" -> 3
                "Big Numbers" -> 4
                "Brands" -> 5
                "Childish" -> 6
                "Movies" -> 7
                "Games" -> 8
                "Nature" -> 9
                "Sports" -> 10
                "Others" -> 11

                else -> 0
            }

            binding.categorySpinner.setSelection(index)
        }


        // Listeners
        binding.fifthLanguageButton.setOnCheckedChangeListener(this)
        binding.fourthLanguageButton.setOnCheckedChangeListener(this)
        binding.firstLanguageButton.setOnCheckedChangeListener(this)
        binding.secondLanguageButton.setOnCheckedChangeListener(this)
        binding.sixthLanguageButton.setOnCheckedChangeListener(this)
        binding.thirdLanguageButton.setOnCheckedChangeListener(this)
        binding.allLanguagesButton.setOnCheckedChangeListener(this)
    }
}
