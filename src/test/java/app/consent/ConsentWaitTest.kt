/*
 * Checks the consent and init waits against runTest's virtual clock, so each expected currentTime
 * is the exact delay that was waited.
 */
package app.consent

import android.app.Application
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.util.Result
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import premium.init.waitForInitComplete

class ConsentWaitTest {
    @Test
    fun waits() = runTest {
        val manager = ConsentManager()
        // The form arrives at 1000 ms and init completes at 2000 ms, so each wait should return at
        // that moment.
        launch { delay(1000); manager.consentFormValue.value = "form"; delay(1000); manager.initCompleted.value = true }
        assertEquals(Result.Success(Unit), awaitConsentForm(manager))
        assertEquals(1000, currentTime)
        assertEquals(Result.Success(Unit), awaitInitComplete(manager))
        assertEquals(2000, currentTime)
        // A form that never comes: no waiting past 5 s.
        assertEquals(Result.Success(Unit), backgroundScope.awaitConsentForm(ConsentManager()))
        assertEquals(7000, currentTime)

        val helper = PremiumHelper.a()
        launch { delay(3000); PremiumHelper.b(Application()) }
        // Init is posted 3000 ms after 7000, so this wait ends at 10000.
        assertEquals(listOf(true, true), helper.waitForInitComplete())
        assertEquals(10000, currentTime)
        // A second wait on an already initialised helper still takes 1500 ms: 10000 to 11500.
        helper.waitForInitComplete()
        assertEquals(11500, currentTime)
    }
}
