package units

import expression.Fixed

/** Comparisons and checks over the expression fields of the layout types. */
object Units {

    /** A constant expression of [value]. */
    fun of(value: Any?): Fixed = Fixed(value)

    /** A null is the same only as another null; values are the same when they are equal. */
    fun same(left: Any?, right: Any?): Boolean = left == right

    /** As [same], except that a null on either side (an unset field) matches anything. */
    fun sameOrNull(left: Any?, right: Any?): Boolean = left == null || right == null || same(left, right)

    /**
     * Only a Fixed counts as constant; any other value is resolved later.
     */
    fun isConstant(value: Any): Boolean = value is Fixed

    /** A missing (null) field counts as constant. */
    fun isConstantOrNull(value: Any?): Boolean = value == null || isConstant(value)
}
