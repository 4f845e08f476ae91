// Stand-in for the premium helper SDK's main object (no registry serves it): the app's start marks
// it initialised, its analytics log what they are handed, and billing answers unpaid.
package com.zipoapps.premiumhelper

import android.app.Application
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

typealias PremiumHelper = e_2

class e_2 private constructor() {

    /** "Initialised": true once the app has started the helper. */
    val t: StateFlow<Boolean> = MutableStateFlow(false)

    val j = Analytics()

    /** Purchase state: unpaid. Only a test's own call sets it. */
    var isRated = false

    /** Called before another app is opened; the stand-in shows no ads on return, so it only logs. */
    fun h() {
        Log.i("PremiumHelper", "opening another app")
    }

    companion object a_2 {
        private val instance = e_2()

        fun a(): e_2 = instance

        fun b(application: Application) {
            (instance.t as MutableStateFlow).value = true
        }
    }
}
