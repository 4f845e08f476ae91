/*
 * Click listeners for the install and message dialogs: two run the dialog's own action before
 * dismissing it, and one only dismisses. kind is stored on each listener but onClick does not read
 * it.
 */
package listener

import android.view.View
import app.dialog.InstallDialog
import app.dialog.MessageDialog

/** Confirm: the dialog's controller, then dismiss. */
class ClickListener(val dialog: InstallDialog, val kind: Int) : View.OnClickListener
{
    override fun onClick(v: View)
    {
        dialog.controller.confirm()
        dialog.dismiss()
    }
}

/** Cancel: dismiss. */
class ConfirmClickListener(val dialog: InstallDialog, val kind: Int) : View.OnClickListener
{
    override fun onClick(v: View) = dialog.dismiss()
}

/** The dialog's listener, then dismiss. */
class BuyClickListener(val dialog: MessageDialog, val kind: Int) : View.OnClickListener
{
    override fun onClick(v: View)
    {
        dialog.listener()
        dialog.dismiss()
    }
}
