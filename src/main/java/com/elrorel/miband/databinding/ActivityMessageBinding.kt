package com.elrorel.miband.databinding

import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** MessageDialog's views. */
class ActivityMessageBinding(val root: ConstraintLayout, val button: Button, val title: TextView, val message: TextView)
