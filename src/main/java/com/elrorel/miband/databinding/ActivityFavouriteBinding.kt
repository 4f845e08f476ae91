package com.elrorel.miband.databinding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/** MessageDialog's views. */
class ActivityFavouriteBinding(val root: ConstraintLayout, val button: View, val title: View, val message: View)
