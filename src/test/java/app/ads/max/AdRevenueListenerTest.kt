/*
 * Checks AdRevenueListener's analytics log lines for both flag values and that a null ad throws.
 * It then checks that creating LogDelegates logs "null" under the Ads tag.
 */
package app.ads.max

import app.consent.ConsentFlow
import com.applovin.mediation.MaxAd
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdRevenueListenerTest {
    @Test
    fun revenueAndLog() {
        val ad = object : MaxAd {
            override val revenue = 0.25
            override val networkName = "net"
            override val adUnitId = "unit"
        }
        val listener = object : ConsentFlow.Listener {}
        AdRevenueListener(false, listener).onAdRevenuePaid(ad)
        AdRevenueListener(true, listener).onAdRevenuePaid(ad)
        val logs = ShadowLog.getLogsForTag("Analytics").map { it.msg }
        // A revenue line is reduced to whether it names the ad unit. The expected list is
        // therefore one ad-shown line followed by two revenue lines that each include unit.
        assertEquals(listOf("ad shown: NATIVE null", true, true), logs.map { if ("revenue=0.25" in it) "ad_unit=unit" in it else it })
        assertThrows(NullPointerException::class.java) { AdRevenueListener(false, listener).onAdRevenuePaid(null) }

        LogDelegates()
        assertEquals(listOf("null"), ShadowLog.getLogsForTag("Ads").map { it.msg })
    }
}
