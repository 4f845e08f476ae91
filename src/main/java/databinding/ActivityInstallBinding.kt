package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elrorel.miband.R

/** InstallActivity's views. */
class ActivityInstallBinding(
    val root: ConstraintLayout,
    val toolbarTitle: TextView,
    val backButton: ImageButton,
    val buttonConnect: Button,
    val progressBar: View,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityInstallBinding {
            val root = inflater.inflate(R.layout.screen_install, null, false) as ConstraintLayout
            return ActivityInstallBinding(
                root,
                root.findViewById(R.id.toolbar_title),
                root.findViewById(R.id.back_button),
                root.findViewById(R.id.button_connect),
                root.findViewById(R.id.progress_bar),
            )
        }
    }
}
