// Stand-in for the premium helper SDK's settings options (no registry serves it): the support
// e-mails and the rate option, handed to its settings screen as arguments.
package com.zipoapps.premiumhelper.ui.settings

import android.os.Bundle

class a_2(
    private val supportEmail: String?,
    private val vipSupportEmail: String?,
    vararg options: Any?,
) {
    // The rate option is the 27th of the options after the two addresses.
    private val rate = options.getOrNull(26) == true

    fun a() = Bundle().apply {
        putString(b_2.SUPPORT_EMAIL, supportEmail)
        putString(b_2.VIP_SUPPORT_EMAIL, vipSupportEmail)
        putBoolean(b_2.RATE, rate)
    }
}
