/*
 * Drives the catalogue screens end to end under Robolectric: MainActivity's grid with its sort and
 * filter dialogs, the detail screen's favourite and install buttons, and the favourites screen.
 * The grid is read by forcing a measure and layout, then collecting each laid-out cell's face id
 * in order. An activity started by a click is taken from the shadow and built with the same
 * intent. A fresh instance is opened to check the choices that must persist, sort order and
 * favourites.
 */
package com.elrorel.miband

import adapter.WatchFaceAdapter
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.SortDialog
import app.dialog.WatchFilterDialog
import com.elrorel.miband.feature.detail.WatchDetailActivity
import com.elrorel.miband.feature.favourite.FavouriteActivity
import com.elrorel.miband.feature.install.InstallActivity
import com.elrorel.miband.feature.main.activity.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BrowseTest {

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The ids of the faces in the grid's cells, in order. */
    private fun cells(grid: RecyclerView): List<Int> {
        // Runs the posted main-thread work so that adapter updates are applied before the grid is
        // measured.
        shadowOf(Looper.getMainLooper()).idle()
        val exactly = View.MeasureSpec.EXACTLY
        // A RecyclerView creates its cells only once it is laid out; 2000 px of height leaves room
        // for every cell in these tests.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, exactly), View.MeasureSpec.makeMeasureSpec(2000, exactly))
        grid.layout(0, 0, 320, 2000)
        return (0 until grid.childCount).map {
            (grid.getChildViewHolder(grid.getChildAt(it)) as WatchFaceAdapter.ViewHolder).watch.id
        }
    }

    private fun grid(main: MainActivity) = cells(main.findViewById(R.id.face_grid))

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    private fun <T : Activity> start(type: Class<T>, intent: Intent) =
        Robolectric.buildActivity(type, intent).setup().get()

    @Test
    fun launcherShowsCatalogueNewestFirst() {
        val main = launch()
        // Face ids are shown newest first: 1, 3, 4, 2.
        assertEquals(listOf(1, 3, 4, 2), grid(main))
        val grid = main.findViewById<RecyclerView>(R.id.face_grid)
        assertTrue(grid.getChildAt(0).findViewById<ImageView>(R.id.face_preview).drawable != null)
    }

    @Test
    fun sortByDownloadsIsKeptAcrossStarts() {
        val main = launch()
        click(main, R.id.sort_button)
        val dialog = ShadowDialog.getLatestDialog() as SortDialog
        dialog.binding.isDownloads.performClick()
        dialog.binding.applyButton.performClick()
        assertEquals(listOf(2, 3, 4, 1), grid(main))
        // A newly launched MainActivity keeps the downloads order, so the sort choice survives a
        // restart.
        assertEquals(listOf(2, 3, 4, 1), grid(launch()))
    }

    @Test
    fun filterReachesGrid() {
        val main = launch()
        click(main, R.id.filter_button)
        var dialog = ShadowDialog.getLatestDialog() as WatchFilterDialog
        // Chinese keeps face 2 and the multilingual face 3.
        dialog.binding.secondLanguageButton.performClick() // Chinese
        dialog.binding.applyButton.performClick()
        assertEquals(listOf(3, 2), grid(main)) // 3 is Multilingual
        click(main, R.id.filter_button)
        dialog = ShadowDialog.getLatestDialog() as WatchFilterDialog
        dialog.binding.firstWatchTypeButton.performClick() // Digital
        // Spinner position 4 is Big Numbers; combined with Digital, it leaves only face 3.
        dialog.binding.categorySpinner.setSelection(4) // Big Numbers
        dialog.binding.applyButton.performClick()
        assertEquals(listOf(3), grid(main))
    }

    @Test
    fun faceOpensDetailThatFavouritesAndInstalls() {
        val main = launch()
        grid(main)
        // The second cell is face 3 in the order 1, 3, 4, 2. The intent's watch.index is "1", the
        // cell's position, while the install assets below are those of face 3.
        main.findViewById<RecyclerView>(R.id.face_grid).getChildAt(1).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WatchDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("1", intent.getStringExtra("watch.index"))
        val detail = start(WatchDetailActivity::class.java, intent)
        click(detail, R.id.favourite_button)
        val again = start(WatchDetailActivity::class.java, intent)
        // A second detail screen for the same intent shows the remove label, so the favourite was
        // stored and not only kept in the first screen.
        assertEquals("Remove from favourites", again.findViewById<Button>(R.id.favourite_button).text)

        click(detail, R.id.install_button)
        val install = shadowOf(detail).nextStartedActivity
        assertEquals(InstallActivity::class.java.name, install.component!!.className)
        // Each path extra must name a file whose bytes equal the matching asset of face 3.
        for ((extra, asset) in listOf("bin_path" to "faces/3.bin", "gif_path" to "faces/3.gif", "info_path" to "faces/3.info")) {
            val bytes = detail.assets.open(asset).use { it.readBytes() }
            assertTrue(extra, File(install.getStringExtra(extra)!!).readBytes().contentEquals(bytes))
        }
    }

    @Test
    fun favouritesShowOnlyFavouriteFaces() {
        val main = launch()
        click(main, R.id.favourites_button)
        val intent = shadowOf(main).nextStartedActivity
        val empty = start(FavouriteActivity::class.java, intent)
        // Before anything is favourited, the favourites screen shows its empty layout.
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.empty_layout).visibility)

        grid(main)
        // The third cell is face 4, so favouriting it makes the favourites list exactly [4].
        main.findViewById<RecyclerView>(R.id.face_grid).getChildAt(2).performClick()
        click(start(WatchDetailActivity::class.java, shadowOf(main).nextStartedActivity), R.id.favourite_button)
        // The same intent is reused, so only the stored favourites differ from the empty run
        // above.
        val favourites = start(FavouriteActivity::class.java, intent)
        assertEquals(listOf(4), cells(favourites.findViewById(R.id.recycler_view)))
    }
}
