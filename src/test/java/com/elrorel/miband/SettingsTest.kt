/*
 * Robolectric tests that drive the settings screen through the real UI path: the main screen's
 * settings button, then the activity Robolectric records as started. They check the support option
 * labels and that the buy entries open the purchase screen until isRated is set, after which they
 * toast instead. They also check that the band model chosen in the settings spinner is the one the
 * install flow uses later. A view-model factory singleton is cleared before each test, and isRated
 * is cleared after it, so no test inherits another's Application or purchase flag.
 */
package com.elrorel.miband

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.dialog.PremiumOfferDialog
import com.elrorel.miband.feature.install.InstallActivity
import com.elrorel.miband.feature.main.activity.MainActivity
import com.elrorel.miband.feature.settings.RatingActivity
import com.elrorel.miband.feature.settings.SettingsActivity
import com.elrorel.miband.feature.detail.WatchDetailActivity
import com.zipoapps.premiumhelper.e_2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Builds MainActivity through setup() (create, start, resume) and clicks its settings button.
     * It then turns the intent Robolectric queued as the next started activity into a live
     * SettingsActivity. nextStartedActivity removes the intent from the queue, so each call needs
     * exactly one click before it.
     */
    private fun openSettings(): SettingsActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.settings_button).performClick()
        return Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /** lifecycle 2.6 keeps the first test's Application in its factory; each test has a new one. */
    @Before
    fun newViewModelFactory() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .run { isAccessible = true; set(null, null) }

    /**
     * buyOpensPurchaseUntilPurchased sets isRated to true. Clearing it here lets the next test
     * start unpurchased whatever order the tests run in.
     */
    @After
    fun unpaid() {
        e_2.a_2.a().isRated = false
    }

    @Test
    fun settingsShowSupportOptions() {
        // single() throws unless the settings screen holds exactly one fragment. Every child of
        // that fragment's root view is cast to TextView and read in layout order, so adding a
        // non-text child or reordering the options breaks this list.
        val options = openSettings().supportFragmentManager.fragments.single().view as ViewGroup
        val labels = (0 until options.childCount).map { (options.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Contact support", "VIP support", "Rate us"), labels)
    }

    @Test
    fun buyOpensPurchaseUntilPurchased() {
        val settings = openSettings()
        // Both the buy button and the premium layout must start RatingActivity. Its content's
        // first child must be a TextView showing purchase_unavailable.
        for (id in listOf(R.id.buy_button, R.id.premium_layout)) {
            settings.findViewById<View>(id).performClick()
            val purchase = Robolectric.buildActivity(RatingActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
            assertEquals(purchase.getString(R.string.purchase_unavailable), (purchase.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)
        }
        // From here on the same two clicks must show a toast and start nothing.
        e_2.a_2.a().isRated = true
        for (id in listOf(R.id.buy_button, R.id.premium_layout)) {
            // Clearing toasts first makes getTextOfLatestToast reflect only this click.
            ShadowToast.reset()
            settings.findViewById<View>(id).performClick()
            assertEquals("Already Purchased", ShadowToast.getTextOfLatestToast())
            // The first loop already took each queued intent, so null here means this click
            // started no activity.
            assertNull(shadowOf(settings).nextStartedActivity)
        }
    }

    @Test
    fun chosenBandModelLeadsTheInstall() {
        val app = RuntimeEnvironment.getApplication()
        openSettings().findViewById<Spinner>(R.id.band_model_spinner).setSelection(2) // Mi Smart Band 6
        // The spinner's selection callback is delivered through the main looper. Idling stores the
        // model before MainActivity reads it below.
        shadowOf(Looper.getMainLooper()).idle()
        // Installing the companion package and granting both permissions lets the install flow
        // pass its checks and reach the model-specific step.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.xiaomi.hm.health" })
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Each screen is built from the intent its predecessor queued: main, then face detail,
        // then install. The first tile of the face grid is used.
        main.findViewById<ViewGroup>(R.id.face_grid).getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(WatchDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        detail.findViewById<View>(R.id.install_button).performClick()
        val install = Robolectric.buildActivity(InstallActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        install.binding.buttonConnect.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The model at spinner position 2 leads to the premium offer dialog, the same dialog
        // InstallActivityTest expects for MI_BAND_6.
        assertTrue(ShadowDialog.getLatestDialog() is PremiumOfferDialog)
    }
}
