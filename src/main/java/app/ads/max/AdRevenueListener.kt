/*
 * Handles MAX ad revenue callbacks, calling g with the native ad type first unless premium.
 */
package app.ads.max

import analytics.AnalyticsLogger
import app.consent.AdManager
import app.consent.ConsentFlow
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.zipoapps.premiumhelper.e_2

class AdRevenueListener(
    val premium: Boolean,
    listener: ConsentFlow.Listener,
) : MaxAdRevenueListener {
  override fun onAdRevenuePaid(ad: MaxAd?) {
    if (!premium) {
      e_2.a_2.a().j.g(AdManager.AdType.NATIVE, null)
    }

    // A null ad throws here, after that premium-gated call.
    e_2.a_2.a().j.j(AnalyticsLogger.adRevenue(ad!!))
  }
}
