/*
 * Suspends the caller until the consent manager's form value becomes non-null or five seconds
 * pass, and returns success in either case.
 */
package app.consent

import com.zipoapps.premiumhelper.util.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Waits up to 5 seconds for the consent form to become available.
 */
internal suspend fun CoroutineScope.awaitConsentForm(
    consentManager: ConsentManager,
): Result<Unit> {
    val job = launch {
        if (consentManager.consentFormValue.value == null) {
            consentManager.consentFormValue.first { it != null }
        }
    }

    // On timeout this returns null and the launched job keeps waiting in the receiver scope.
    withTimeoutOrNull(5000L) {
        joinAll(job)
    }

    return Result.Success(Unit)
}
