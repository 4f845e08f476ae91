/*
 * Waits until both a 1.5-second minimum delay and t turning true have finished, running the two
 * waits concurrently.
 */
package premium.init

import com.zipoapps.premiumhelper.PremiumHelper
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun PremiumHelper.waitForInitComplete(): List<Boolean>? = coroutineScope {
    val minSplashTimeout = async {
        delay(1500)
        true
    }

    // Suspends until the init flag turns true
    val initActions = async {
        // Checking value first skips collecting when t is already true.
        if (!t.value) {
            t.first { it }
        }
        true
    }

    // A Long.MAX_VALUE timeout never expires in practice, so the result is normally [true, true].
    withTimeoutOrNull(Long.MAX_VALUE) {
        awaitAll(minSplashTimeout, initActions)
    }
}
