// Stand-in for the premium helper SDK's settings options (no registry serves it): the support
// e-mails and the rate option, handed to its settings screen as arguments.
package com.zipoapps.premiumhelper.ui.settings

import android.os.Bundle

class SettingsOptions(
    private val supportEmail: String?,
    private val vipSupportEmail: String?,
    vararg options: Any?,
) {
    // The rate option is the 27th of the options after the two addresses.
    private val rate = options.getOrNull(26) == true

    fun toBundle() = Bundle().apply {
        putString(PhSettingsFragment.SUPPORT_EMAIL, supportEmail)
        putString(PhSettingsFragment.VIP_SUPPORT_EMAIL, vipSupportEmail)
        putBoolean(PhSettingsFragment.RATE, rate)
    }
}
