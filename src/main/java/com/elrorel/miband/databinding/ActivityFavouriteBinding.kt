package com.elrorel.miband.databinding

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView

/** The favourites screen's views (layout activity_favourite). */
class ActivityFavouriteBinding(
    val root: LinearLayout,
    val emptyLayout: RelativeLayout,
    val progressBar: ProgressBar,
    val recyclerView: RecyclerView
)
