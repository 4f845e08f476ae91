/*
 * Pins the null and equality rules of sameCondition, sameRange and sameSpan, and which conditions
 * isConstantCondition accepts. The helpers wrap a value or mode in the matching Condition body.
 */
package query.compare

import expression.Fixed
import layout.Condition
import layout.Range
import layout.Span
import layout.SpacingHolder
import org.junit.Assert.*
import org.junit.Test
import units.Units

class ExpressionEqualityTest {
    private fun literal(value: Any) = Condition.Literal(Condition.Literal.Body(value))
    private fun filtered(mode: Any?) = Condition.Filtered(Condition.Filtered.Body(Fixed(1), mode))
    private fun compound(items: List<layout.Item>?) = Condition.Compound(
        Condition.Compound.Body(1, 2, 3, items, 4, 5, 6))

    @Test
    fun nullsCompareAsTheCommentsSay() {
        assertTrue(sameCondition(null, null))
        assertFalse(sameCondition(null, literal(Fixed(1))) || sameCondition(literal(Fixed(1)), filtered(null)))
        // A Literal holding Fixed(1) matches one holding Units.of(1).
        assertTrue(sameCondition(literal(Fixed(1)), literal(Units.of(1))))
        // Null items compare equal to an empty list, and a null mode compares equal to any mode.
        assertTrue(sameCondition(compound(null), compound(listOf())))
        assertTrue(sameCondition(filtered(null), filtered(Fixed("any"))))
        assertFalse(sameRange(null, Range(1, 2)))
        // A default SpacingHolder's spaceBetweenCenters equals a span of 15L units.
        assertTrue(sameSpan(SpacingHolder().spaceBetweenCenters, Span(Units.of(15L))))

        // A null condition, or a Filtered one with a fixed mode, counts as constant. A null mode
        // or a Literal holding a plain string does not.
        assertTrue(isConstantCondition(null) && isConstantCondition(filtered(Fixed("m"))))
        assertFalse(isConstantCondition(filtered(null)) || isConstantCondition(literal("bound later")))
    }
}
