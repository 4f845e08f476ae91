/*
 * Chooses a dialog from band model and deviceId: InstallDialog for Mi Band 8 or 9 with id 22 or 2,
 * PremiumOfferDialog for Mi Band 6 unless id is 4 or 5, otherwise none. Dialogs are created once
 * and reused, and any message dialog is dismissed.
 */
package install

import app.dialog.InstallDialog
import app.dialog.PremiumOfferDialog
import com.elrorel.miband.MiBandApp
import com.elrorel.miband.feature.install.InstallActivity
import model.MiBandModel

class InstallDialogPresenter(
    private val activity: InstallActivity,
    private val deviceId: Int?
) : () -> Any?
{
    override fun invoke(): Any?
    {
        if ((MiBandApp.bandModel(activity) == MiBandModel.MI_BAND_8
                || MiBandApp.bandModel(activity) == MiBandModel.MI_BAND_9)
            && (deviceId == 22 || deviceId == 2)
        )
        {
            if (activity.installDialog == null)
                activity.installDialog = InstallDialog(
                    activity,
                    EncryptionKeyCallback(activity)
                )
            activity.installDialog!!.show()
        }
        else if (MiBandApp.bandModel(activity) == MiBandModel.MI_BAND_6
            && deviceId != 5 && deviceId != 4
        )
        {
            if (activity.premiumOfferDialog == null)
                // The offer dialog's action is InstallDialogAction kind 1, which starts the
                // install.
                activity.premiumOfferDialog = PremiumOfferDialog(activity, InstallDialogAction(activity, 1))
            activity.premiumOfferDialog!!.show()
        }
        activity.messageDialog?.dismiss()
        return Unit
    }
}
