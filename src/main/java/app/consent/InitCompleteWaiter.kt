/*
 * Suspends the caller, with no time limit, until the consent manager's initCompleted flag becomes
 * true, then returns success.
 */
package app.consent

import com.zipoapps.premiumhelper.util.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Suspends until the consent manager reports that initialization has completed.
 */
internal suspend fun CoroutineScope.awaitInitComplete(
    consentManager: ConsentManager,
): Result<Unit> {
    val job = launch {
        // When the flag is already true, the job ends at once without collecting.
        if (!consentManager.initCompleted.value) {
            consentManager.initCompleted.first { it }
        }
    }

    joinAll(job)

    return Result.Success(Unit)
}
