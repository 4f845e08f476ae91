package app.consent

/**
 * Has no members, so implementing it requires no overrides.
 */
object ConsentFlow {
    /** Told about the consent flow's progress; its implementers choose what they react to. */
    interface Listener
}
