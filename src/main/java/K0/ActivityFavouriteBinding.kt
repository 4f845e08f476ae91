package K0

import android.view.View
import android.widget.LinearLayout

/** The favourites screen's views (layout activity_favourite). */
class ActivityFavouriteBinding(
    val root: LinearLayout,
    val emptyLayout: View,
    val progressBar: View,
    val recyclerView: View
)
