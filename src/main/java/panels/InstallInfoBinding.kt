package panels

import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout

/** InstallInfoDialog's views. */
class InstallInfoBinding(val root: ConstraintLayout, val actionButton: Button)
