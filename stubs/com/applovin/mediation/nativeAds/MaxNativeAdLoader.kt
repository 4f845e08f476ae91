// Stand-in for the AppLovin MAX SDK's native ad loader (no registry serves it): type only.
package com.applovin.mediation.nativeAds

class MaxNativeAdLoader
