package com.elrorel.miband.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import com.elrorel.miband.R

/** The settings screen's views (layout activity_settings). */
class ActivitySettingsBinding(val root: LinearLayout) {
    /**
     * Each id must be in activity_settings. The properties are non-null, so a missing view throws
     * when the binding is built.
     */
    val buyButton: View = root.findViewById(R.id.buy_button)
    val premiumLayout: View = root.findViewById(R.id.premium_layout)
    val bandModelSpinner: Spinner = root.findViewById(R.id.band_model_spinner)
    val fragmentContainer: FrameLayout = root.findViewById(R.id.fragment_container)

    companion object {
        // Inflated with no parent, so the root's layout params are ignored until it is attached.
        fun inflate(inflater: LayoutInflater) =
            ActivitySettingsBinding(inflater.inflate(R.layout.activity_settings, null, false) as LinearLayout)
    }
}
