package analytics

import android.content.Context
import androidx.core.os.bundleOf
import com.zipoapps.premiumhelper.e_2

/**
 * Hands events to the premium helper's analytics.
 */
object AnalyticsLogger
{
    fun logEvent(name: String) = e_2.a_2.a().j.j(bundleOf("event" to name))

    fun trackInstall(context: Context, delayMs: Int) = e_2.a_2.a().j.j(
        bundleOf("event" to "install_completed", "screen" to context.javaClass.simpleName, "delay_ms" to delayMs)
    )
}
