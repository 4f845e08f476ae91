package app.consent

import kotlinx.coroutines.flow.MutableStateFlow

/** The consent state that the waiters watch; whoever loads the form and initialises sets it. */
class ConsentManager {
    /** The loaded consent form; null until it is available. */
    val consentFormValue = MutableStateFlow<Any?>(null)

    /**
     * Starts false. A StateFlow keeps its latest value, so a waiter that starts collecting late
     * still sees true.
     */
    val initCompleted = MutableStateFlow(false)
}
