package com.elrorel.miband

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrorel.miband.feature.main.activity.MainActivity
import com.elrorel.miband.feature.settings.RatingActivity
import com.elrorel.miband.feature.settings.SettingsActivity
import com.zipoapps.premiumhelper.e_2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private fun openSettings(): SettingsActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.settings_button).performClick()
        return Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @After
    fun unpaid() {
        e_2.a_2.a().isRated = false
    }

    @Test
    fun settingsShowSupportOptions() {
        val options = openSettings().supportFragmentManager.fragments.single().view as ViewGroup
        val labels = (0 until options.childCount).map { (options.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Contact support", "VIP support", "Rate us"), labels)
    }

    @Test
    fun buyOpensPurchaseUntilPurchased() {
        val settings = openSettings()
        for (id in listOf(R.id.buy_button, R.id.premium_layout)) {
            settings.findViewById<View>(id).performClick()
            assertEquals(RatingActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        }
        e_2.a_2.a().isRated = true
        for (id in listOf(R.id.buy_button, R.id.premium_layout)) {
            ShadowToast.reset()
            settings.findViewById<View>(id).performClick()
            assertEquals("Already Purchased", ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(settings).nextStartedActivity)
        }
    }
}
