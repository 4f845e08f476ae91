// Stand-in for the AppLovin MAX SDK's ad types (no registry serves it): types only.
package com.applovin.mediation

interface MaxAd {
    val revenue: Double
    val networkName: String
    val adUnitId: String
}

interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd?)
}
