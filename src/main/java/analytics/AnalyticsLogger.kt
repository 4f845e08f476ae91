package analytics

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.applovin.mediation.MaxAd
import com.zipoapps.premiumhelper.e_2

/**
 * Hands events to the premium helper's analytics.
 */
object AnalyticsLogger
{
    fun logEvent(name: String) = e_2.a_2.a().j.j(bundleOf("event" to name))

    // screen is the simple class name of context, such as an activity's. delay_ms goes in as an
    // Int.
    fun trackInstall(context: Context, delayMs: Int) = e_2.a_2.a().j.j(
        bundleOf("event" to "install_completed", "screen" to context.javaClass.simpleName, "delay_ms" to delayMs)
    )

    /** The ad's revenue data, as the analytics take it. */
    fun adRevenue(ad: MaxAd) = Bundle().apply {
        // Only builds the bundle; nothing is sent from here.
        putDouble("revenue", ad.revenue)
        putString("network", ad.networkName)
        putString("ad_unit", ad.adUnitId)
    }
}
