package app.consent

/**
 * NATIVE is the only entry, so a when over AdType needs no other branch.
 */
object AdManager {
    /** The kinds of ad reported to analytics. */
    enum class AdType { NATIVE }
}
