package com.elrorel.miband.feature.detail

import adapter.WatchFaceAdapter
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.elrorel.miband.R
import com.elrorel.miband.feature.install.InstallActivity
import com.elrorel.miband.model.WatchFace
import java.io.File
import com.elrorel.miband.feature.BaseActivity

/** One face ("watch.face"): its preview, the favourite toggle and the way to install it. */
class WatchDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_detail)
        // The extra must be a WatchFace; a missing extra throws at the cast.
        val watch = intent.getSerializableExtra("watch.face") as WatchFace
        WatchFaceAdapter.showFace(findViewById(R.id.face), watch)

        val favouriteButton = findViewById<Button>(R.id.favourite_button)
        fun showFavourite(favourite: Boolean) =
            favouriteButton.setText(if (favourite) R.string.favourite_remove else R.string.favourite_add)
        showFavourite(watch.id in favHelper.getFavouriteIds())
        favouriteButton.setOnClickListener { showFavourite(favHelper.toggle(watch.id)) }

        findViewById<Button>(R.id.install_button).setOnClickListener {
            // A null bin, gif or info throws before the activity starts. The extras hold paths
            // inside filesDir.
            startActivity(
                Intent(this, InstallActivity::class.java)
                    .putExtra("bin_path", copyAsset(watch.bin!!))
                    .putExtra("gif_path", copyAsset(watch.gif!!))
                    .putExtra("info_path", copyAsset(watch.info!!))
            )
        }
    }

    /** Writes the shipped file [name] to the app's files and returns the written file's path. */
    private fun copyAsset(name: String): String {
        // Only the last path segment is kept, so assets with the same name in different folders
        // overwrite each other.
        val file = File(filesDir, File(name).name)
        assets.open(name).use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }
}
