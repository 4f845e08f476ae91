package screens

import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** InstallPromptDialog's views. */
class InstallPromptBinding(
    val root: ConstraintLayout,
    val actionButton: Button,
    val messageView: TextView,
    val titleView: TextView,
)
