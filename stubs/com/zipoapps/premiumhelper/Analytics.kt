// Stand-in for the premium helper SDK's analytics (no registry serves it): records what it is
// handed in Logcat.
package com.zipoapps.premiumhelper

import android.os.Bundle
import android.util.Log
import app.consent.AdManager

class Analytics {

    fun g(type: AdManager.AdType, placement: String?) {
        Log.i("Analytics", "ad shown: $type $placement")
    }

    fun j(data: Bundle?) {
        Log.i("Analytics", "event: ${data?.keySet()?.associateWith { data.get(it) }}")
    }
}
