package com.elrorel.miband.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elrorel.miband.R

/** InstallActivity's views. */
class ScreenInstallBinding(
    val root: ConstraintLayout,
    val toolbarTitle: TextView,
    val backButton: ImageButton,
    val buttonConnect: Button,
    val progressBar: ProgressBar,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ScreenInstallBinding {
            // The cast requires screen_install's root to be a ConstraintLayout.
            val root = inflater.inflate(R.layout.screen_install, null, false) as ConstraintLayout
            // Each view is looked up once here. The parameters are non-null, so a missing id
            // throws.
            return ScreenInstallBinding(
                root,
                root.findViewById(R.id.toolbar_title),
                root.findViewById(R.id.back_button),
                root.findViewById(R.id.button_connect),
                root.findViewById(R.id.progress_bar),
            )
        }
    }
}
