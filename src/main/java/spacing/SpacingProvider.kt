package spacing

/** Marks a holder of layout spacing. */
interface SpacingProvider
