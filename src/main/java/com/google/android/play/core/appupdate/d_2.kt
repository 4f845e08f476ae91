package com.google.android.play.core.appupdate

import android.content.Context
import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.elrorel.miband.MiBandApp
import model.MiBandModel

object d_2 {

    /** The band model setting, as MiBandApp reads it. */
    @JvmStatic
    fun z(context: Context): MiBandModel = (context.applicationContext as MiBandApp).getBandModel()

    /** The ad's revenue data, as the analytics take it. */
    @JvmStatic
    fun q(ad: MaxAd) = Bundle().apply {
        putDouble("revenue", ad.revenue)
        putString("network", ad.networkName)
        putString("ad_unit", ad.adUnitId)
    }
}
