package install

/**
 * The confirm action of InstallDialog.
 */
fun interface InstallController
{
    // Called when the dialog's confirm button is clicked, before the dialog is dismissed.
    fun confirm()
}
