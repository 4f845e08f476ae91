package listeners

/** Told when the user applies the filter dialog. */
interface FilterChangeListener {
    /**
     * Carries no values, so nothing about the new filter is passed with it.
     */
    fun filterChanged()
}
