// Stand-in for the premium helper SDK's settings screen (no registry serves it): lists the options
// it is handed and acts on a tap.
package com.zipoapps.premiumhelper.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment

class PhSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        fun option(label: String, onClick: () -> Unit) = list.addView(TextView(context).apply {
            text = label
            setPadding(48, 40, 48, 40)
            setOnClickListener { onClick() }
        })
        val args = requireArguments()
        for ((key, label) in listOf(SUPPORT_EMAIL to "Contact support", VIP_SUPPORT_EMAIL to "VIP support")) {
            val email = args.getString(key) ?: continue
            option(label) {
                startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")), label))
            }
        }
        if (args.getBoolean(RATE)) {
            option("Rate us") { Toast.makeText(context, "Thank you for rating us", Toast.LENGTH_SHORT).show() }
        }
        return list
    }

    companion object {
        const val SUPPORT_EMAIL = "support_email"
        const val VIP_SUPPORT_EMAIL = "vip_support_email"
        const val RATE = "rate"
    }
}
