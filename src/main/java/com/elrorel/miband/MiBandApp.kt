package com.elrorel.miband

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import com.zipoapps.premiumhelper.PremiumHelper
import model.MiBandModel

class MiBandApp : Application() {

    class Configuration(val supportEmail: String, val vipSupportEmail: String)

    val configuration = Configuration("support@elrorel.com", "vip.support@elrorel.com")

    override fun onCreate() {
        super.onCreate()
        /**
         * Set up in Application.onCreate, which runs before any activity.
         */
        PremiumHelper.b(this)
    }

    /**
     * The band model chosen by the user, stored by name under "band_model"; Band 7 until one is
     * chosen.
     */
    fun getBandModel(): MiBandModel {
        val name = PreferenceManager.getDefaultSharedPreferences(this).getString("band_model", null)
        // The stored name must still match a constant: valueOf throws on any other name.
        return name?.let { MiBandModel.valueOf(it) } ?: MiBandModel.MI_BAND_7
    }

    /** Stores the band model chosen in Settings, where [getBandModel] reads it. */
    fun setBandModel(model: MiBandModel) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("band_model", model.name).apply()
    }

    /**
     * The cast requires the manifest to name MiBandApp as the application; otherwise it throws
     * ClassCastException.
     */
    companion object {
        /** The band model setting, as the app that [context] belongs to reads it. */
        @JvmStatic
        fun bandModel(context: Context): MiBandModel = (context.applicationContext as MiBandApp).getBandModel()
    }
}
