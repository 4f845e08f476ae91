package screens

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/** InstallPromptDialog's views. */
class InstallPromptBinding(
    val root: ConstraintLayout,
    val actionButton: View,
    val messageView: View,
    val titleView: View,
)
