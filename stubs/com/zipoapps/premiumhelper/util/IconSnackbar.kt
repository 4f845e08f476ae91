// Stand-in for the premium helper SDK's message utility (no registry serves it).
package com.zipoapps.premiumhelper.util

import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar

object IconSnackbar {
    /** Shows [text] with the icon [iconRes] in a short message on [view]. */
    @JvmStatic
    fun show(view: View, iconRes: Int, text: String) {
        val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT)
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            .setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
        snackbar.show()
    }
}
