/*
 * Holds a MAX native ad together with a native ad loader as one value.
 */
package app.ads.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader

data class AppLovinNativeAdWrapper(
    val adLoader: MaxNativeAdLoader,
    val nativeAd: MaxAd,
)
