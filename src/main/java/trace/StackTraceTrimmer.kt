package trace

/** Shortens a stack trace, or returns it as it is. */
fun interface StackTraceTrimmer {
    /**
     * May return the given array itself, so callers cannot count on getting a copy.
     */
    fun trim(trace: Array<StackTraceElement>): Array<StackTraceElement>
}
