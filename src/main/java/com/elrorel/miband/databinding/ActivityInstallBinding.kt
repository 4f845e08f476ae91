package com.elrorel.miband.databinding

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton

/** InstallDialog's views. */
class ActivityInstallBinding(
    val root: ConstraintLayout,
    val cancel: MaterialButton,
    val confirm: MaterialButton,
    val description: TextView,
    val hintTitle: TextView,
    val hintWatch: TextView,
    val hintWear: TextView,
    val hintLocation: TextView,
)
