/*
 * Shows the settings screen: a buy button and a premium row that open RatingActivity unless the
 * helper's isRated flag is set, a band-model spinner that reads and writes the model held by
 * MiBandApp, and a PhSettingsFragment placed in the fragment container. All wiring happens in
 * onCreate. The binding is inflated first because every listener and the container id come from
 * it. The fragment gets its options as a Bundle built from the app configuration's support
 * addresses.
 */
package com.elrorel.miband.feature.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.elrorel.miband.MiBandApp
import com.elrorel.miband.databinding.ActivitySettingsBinding
import com.zipoapps.premiumhelper.d_2
import com.zipoapps.premiumhelper.e_2
import com.zipoapps.premiumhelper.ui.settings.PhSettingsFragment
import com.zipoapps.premiumhelper.ui.settings.SettingsOptions
import model.MiBandModel

class SettingsActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Assigned in onCreate from the inflated layout; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivitySettingsBinding

    /** The purchase state: isRated is true once the premium purchase is made. */
    private var settingsHelper: e_2? = e_2.a_2.a()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The buy button and the premium row run the same check: when isRated is false they open
        // RatingActivity, and otherwise they only show a short toast.
        binding.buyButton.setOnClickListener {
            if (!settingsHelper!!.isRated) {
                startActivity(
                    Intent(
                        this@SettingsActivity,
                        RatingActivity::class.java
                    )
                )
            } else {
                Toast.makeText(application, "Already Purchased", Toast.LENGTH_SHORT).show()
            }
        }

        binding.premiumLayout.setOnClickListener {
            if (!settingsHelper!!.isRated) {
                startActivity(Intent(this@SettingsActivity, RatingActivity::class.java))
            } else {
                Toast.makeText(application, "Already Purchased", Toast.LENGTH_SHORT).show()
            }
        }

        // The band model that the install flow follows; the spinner lists MiBandModel in order.
        val app = application as MiBandApp
        binding.bandModelSpinner.setSelection(app.getBandModel().ordinal)
        binding.bandModelSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Maps the position straight to an enum constant, so position 1 stores
            // MiBandModel.values()[1]; a spinner entry beyond the enum's size would throw
            // ArrayIndexOutOfBoundsException.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) =
                app.setBandModel(MiBandModel.values()[position])

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        supportFragmentManager.commit {

            val configuration = (applicationContext as MiBandApp).configuration
            // Settings options: support e-mails, the rate option enabled, everything else left unset
            val settingsOptions = SettingsOptions(
                configuration.supportEmail,
                configuration.vipSupportEmail,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null,
                true,
                null
            )
            d_2.a()
            val phSettingsFragment: Fragment = PhSettingsFragment()
            // Options reach the fragment only through its arguments Bundle, so they must be set
            // before the transaction adds it.
            phSettingsFragment.arguments = settingsOptions.toBundle()

            // replace removes whatever fragment the container already holds, so a recreated
            // activity ends up with a fresh fragment built from the current configuration.
            replace(binding.fragmentContainer.id, phSettingsFragment)
        }

    }

}
