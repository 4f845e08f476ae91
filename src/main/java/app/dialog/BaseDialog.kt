package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup

/**
 * Base of the app's dialogs.
 */
open class BaseDialog(context: Context) : Dialog(context) {

    /** A plain Dialog is only as wide as its content; the app's dialogs take the screen's width. */
    override fun onStart() {
        super.onStart()
        // window can be null, and then the layout is left as it is. Height still follows the
        // content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
