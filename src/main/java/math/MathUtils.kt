package math

/**
 * Ties go toward positive infinity, so -34.5 gives -34. Results beyond the Int range keep only the
 * low 32 bits of the Long.
 */
object MathUtils {
    /** Rounds half up to the nearest whole number: 34.5 gives 35. */
    @JvmStatic
    fun round(value: Double): Int = Math.round(value).toInt()
}
