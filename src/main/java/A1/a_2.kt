package A1

object a_2 {
    /** [value] rounded to the nearest Int (halves up). */
    @JvmStatic
    fun L(value: Float): Int = Math.round(value)
}
