// Stand-in for the Vungle ads SDK's ad view (no registry serves it): ads are not rebuilt here.
package com.vungle.ads

import android.util.Log
import android.view.View

class K_2 {
    companion object {
        @JvmStatic
        fun e(ad: K_2, view: View) {
            Log.i("Ads", "ad clicked")
        }
    }
}
