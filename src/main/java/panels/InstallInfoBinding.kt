package panels

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/** InstallInfoDialog's views. */
class InstallInfoBinding(val root: ConstraintLayout, val actionButton: View)
