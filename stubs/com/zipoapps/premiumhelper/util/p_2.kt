// Stand-in for the premium helper SDK's message and trace utilities (no registry serves it).
package com.zipoapps.premiumhelper.util

import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar

/** Trims a stack trace to at most [a] elements, keeping its top and bottom. */
class p_2(val a: Int) {

    fun b(trace: Array<StackTraceElement>): Array<StackTraceElement> {
        if (trace.size <= a) return trace
        val top = a / 2
        return trace.copyOfRange(0, top) + trace.copyOfRange(trace.size - (a - top), trace.size)
    }

    companion object {
        /** Shows [text] with the icon [iconRes] in a short message on [view]. */
        @JvmStatic
        fun F(view: View, iconRes: Int, text: String) {
            val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT)
            snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                .setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
            snackbar.show()
        }
    }
}
