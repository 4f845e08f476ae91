package com.elrorel.miband.feature

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

/** Base of the app's screens: gives them the stored favourites. */
open class BaseActivity : AppCompatActivity() {

    /**
     * Lazy, because the preferences need a context that is ready only once the activity is
     * attached.
     */
    val favHelper by lazy { FavouriteHelper(this) }

    /** The ids of the favourite faces, kept in shared preferences. */
    class FavouriteHelper(context: Context) {
        private val preferences = context.getSharedPreferences("favourites", Context.MODE_PRIVATE)

        /**
         * Sets in SharedPreferences hold only strings, so ids go in as text; an entry that is not
         * a number throws here.
         */
        fun getFavouriteIds(): Set<Int> =
            preferences.getStringSet("ids", emptySet())!!.mapTo(HashSet()) { it.toInt() }

        /** Adds the id if absent, removes it if present; returns whether it is a favourite now. */
        fun toggle(id: Int): Boolean {
            val ids = getFavouriteIds().toMutableSet()
            val favourite = id !in ids
            if (favourite) ids += id else ids -= id
            // A new set is stored each time; changing the set read from the preferences in place
            // is not reliably saved.
            preferences.edit().putStringSet("ids", ids.mapTo(HashSet()) { it.toString() }).apply()
            return favourite
        }
    }
}
