// Stand-in for androidx.viewbinding's ViewBindings (no registry serves the library): the lookup that
// generated view bindings use.
package androidx.viewbinding

import android.view.View
import android.view.ViewGroup

object ViewBindings {
    /** Finds the view with [id] among the children of [rootView], as a generated binding does. */
    @JvmStatic
    fun <T : View> findChildViewById(rootView: View, id: Int): T? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            rootView.getChildAt(i).findViewById<T>(id)?.let { return it }
        }
        return null
    }
}
