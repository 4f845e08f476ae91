package util

/**
 * notNull is JvmStatic, so Java callers can write Checks.notNull without INSTANCE.
 */
object Checks {
    /** [value], or a NullPointerException with [message] when it is null. */
    @JvmStatic
    fun <T : Any> notNull(value: T?, message: String): T = value ?: throw NullPointerException(message)
}
