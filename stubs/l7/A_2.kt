// Stand-in for the ads SDK's log delegate (no registry serves it): logs what it is handed.
package l7

import android.util.Log

object A_2 {
    @JvmStatic
    fun a(message: Any?) {
        Log.d("Ads", message.toString())
    }
}
