/*
 * Shows, in a grid, the watch faces from a JSON list passed in the launching intent under
 * "fav.list" whose ids are among favHelper's favourite ids. onCreate checks each required child
 * view, builds binding from them and sets the content view. onResume then rebuilds the list every
 * time the activity returns to the front. It shows the progress bar first, then either the empty
 * layout or the filtered faces in a WatchFaceAdapter.
 */
package com.elrorel.miband.feature.favourite

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrorel.miband.R
import com.elrorel.miband.databinding.ActivityFavouriteBinding
import com.google.gson.Gson
import com.elrorel.miband.model.WatchFace
import androidx.viewbinding.ViewBindings
import com.elrorel.miband.feature.BaseActivity
import com.elrorel.miband.model.WatchFaceListToken
import adapter.WatchFaceAdapter

class FavouriteActivity : BaseActivity() {

    lateinit var binding: ActivityFavouriteBinding
    lateinit var adapter: WatchFaceAdapter
    val faces = ArrayList<WatchFace>()

    /**
     * Shared by both empty outcomes in onResume: no list was passed, or no face is a favourite.
     */
    fun showEmptyState() {
        binding.progressBar.visibility = View.GONE
        binding.recyclerView.visibility = View.GONE
        binding.emptyLayout.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_favourite, null, false)
        // Id of the view currently being looked up, reported if it is missing
        var missingId = R.id.empty_layout
        val emptyLayout = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.empty_layout)
        // The first required child not found leaves its id in missingId and falls through to the
        // exception; empty_image and empty_text are checked but not kept in the binding.
        if (emptyLayout != null) {
            missingId = R.id.empty_image
            if (ViewBindings.findChildViewById<ImageView>(view, R.id.empty_image) != null) {
                missingId = R.id.progress_bar
                val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar)
                if (progressBar != null) {
                    missingId = R.id.recycler_view
                    val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recycler_view)
                    if (recyclerView != null) {
                        missingId = R.id.empty_text
                        if (ViewBindings.findChildViewById<TextView>(view, R.id.empty_text) != null) {
                            val root = view as LinearLayout
                            binding = ActivityFavouriteBinding(root, emptyLayout, progressBar, recyclerView)
                            setContentView(root)
                            return
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onResume() {
        super.onResume()

        // Resets to loading on every resume, since a previous resume may have left the grid or the
        // empty layout showing.
        binding.emptyLayout.visibility = View.GONE
        binding.recyclerView.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE

        // A missing extra gives null, which is mapped to an empty string so both cases lead to the
        // empty state.
        val jsonStr = intent.getStringExtra("fav.list") ?: ""
        if (!intent.hasExtra("fav.list") || jsonStr.isEmpty()) {
            showEmptyState()
            return
        }

        // Cleared so repeated resumes don't append the same faces twice.
        faces.clear()
        val type = WatchFaceListToken().type
        val allFaces: ArrayList<WatchFace> = Gson().fromJson(jsonStr, type)
        faces.addAll(allFaces)
        val immutableFaces: List<WatchFace> = faces.filter { favHelper.getFavouriteIds().contains(it.id) }

        if (immutableFaces.isEmpty()) {
            showEmptyState()
            return
        }

        binding.progressBar.visibility = View.GONE
        binding.recyclerView.visibility = View.VISIBLE

        adapter = WatchFaceAdapter(this, immutableFaces)
        // Columns are whole 140dp cells across the screen: 1080 px at density 3 gives 1080 / 420 =
        // 2.57, truncated to 2.
        val screenWidth = resources.displayMetrics.widthPixels /
                (140 * resources.displayMetrics.density)

        val layoutManager = GridLayoutManager(this, screenWidth.toInt())
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
    }
}
