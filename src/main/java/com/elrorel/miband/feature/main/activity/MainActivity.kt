package com.elrorel.miband.feature.main.activity

import adapter.WatchFaceAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dialog.SortDialog
import app.dialog.SortPreferences
import app.dialog.WatchFilterDialog
import com.elrorel.miband.model.WatchFaceListToken
import com.elrorel.miband.R
import com.elrorel.miband.feature.favourite.FavouriteActivity
import com.elrorel.miband.feature.settings.SettingsActivity
import com.elrorel.miband.model.WatchFace
import com.elrorel.miband.model.WatchFilter
import com.google.gson.Gson
import install.InstallActivityAction
import listeners.FilterChangeListener
import com.elrorel.miband.feature.BaseActivity

/** The launcher: the catalogue in a grid, sorted and filtered, with the way to favourites and settings. */
class MainActivity : BaseActivity(), FilterChangeListener {

    /** The faces the grid shows, in its order: the catalogue through the filter, sorted. */
    val faces = ArrayList<WatchFace>()
    /**
     * Loaded once in onCreate; faces is rebuilt from it each time.
     */
    private lateinit var catalogue: List<WatchFace>
    private val filter = WatchFilter()
    private lateinit var preferences: SortPreferences
    private lateinit var adapter: WatchFaceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        preferences = SortPreferences(this)
        // Parsed on the main thread. The token gives Gson the element type, which a plain class
        // literal loses.
        catalogue = assets.open("faces.json").reader().use { Gson().fromJson(it, WatchFaceListToken().type) }
        // The adapter holds this same list, so finishInstall refills it in place instead of
        // replacing it.
        adapter = WatchFaceAdapter(this, faces)
        findViewById<RecyclerView>(R.id.face_grid).adapter = adapter

        // The sort dialog's onSortChanged is the install package's kind-coded action, whose kind 2
        // calls finishInstall() on this activity.
        findViewById<View>(R.id.sort_button).setOnClickListener {
            SortDialog(this, preferences, InstallActivityAction(this, 2)).show()
        }
        findViewById<View>(R.id.filter_button).setOnClickListener {
            WatchFilterDialog(this, filter, true, true, true, this).show()
        }
        findViewById<View>(R.id.favourites_button).setOnClickListener {
            // Passes the whole catalogue as JSON, not only the favourites.
            startActivity(Intent(this, FavouriteActivity::class.java).putExtra("fav.list", Gson().toJson(catalogue)))
        }
        findViewById<View>(R.id.settings_button).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        // Fills the grid for the first time; the sort and filter dialogs call it again later.
        finishInstall()
    }

    /** Shows the catalogue through the filter, in the stored sort order, newest or most downloaded first. */
    fun finishInstall() {
        // The stored order replaces whatever the filter held, on every call.
        filter.sortByDate = preferences.isSortByDate()
        faces.clear()
        catalogue.filterTo(faces, filter::applyFilter)
        // Descending on time or downloads. The sort is stable, so ties keep their catalogue order.
        faces.sortByDescending { if (filter.sortByDate) it.time else it.downloads }
        adapter.notifyDataSetChanged()
    }

    /** The filter dialog has written its choices into the shared filter: shows the result. */
    override fun filterChanged() = finishInstall()
}
