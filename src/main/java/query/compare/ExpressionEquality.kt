/*
 * Compares layout model nodes for structural equality and checks whether a node tree is built only
 * from constant parts. The same* functions take two nullable nodes of one family. Null equals only
 * null, and two different subtypes are never equal. Matching subtypes are compared field by field
 * through Units.same or Units.sameOrNull, recursing into the helpers for items, keys, meta and
 * spans. The isConstant* functions walk a single node the same way: a null node counts as
 * constant, and every leaf must pass Units.isConstant, Units.isConstantOrNull or a Fixed type
 * test. All checks are joined with &&, so the first mismatch or non-constant leaf ends the walk;
 * no state is shared between calls.
 */
package query.compare

import expression.Fixed
import layout.Bound
import layout.Condition
import layout.Frame
import layout.Item
import layout.Key
import layout.Meta
import layout.Range
import layout.Selector
import layout.Span
import layout.Spec
import layout.Term
import layout.Value
import units.Units

/**
 * Dispatches on the subtype of left, and each branch first requires right to be the same subtype.
 * For example, a Literal against a Compound returns false without reading either body.
 */
internal fun sameCondition(
        left: Condition?,
        right: Condition?,
): Boolean = when (left) {
    // A non-null left with a null right still fails in its subtype branch, because an `is` test on
    // null is false.
    null -> right == null
    is Condition.Literal -> right is Condition.Literal && Units.same(left.body.value, right.body.value)
    is Condition.Compound -> {
        if (right !is Condition.Compound) false else {
            val a = left.body
            val b = right.body
            // A missing item list is read as empty, so null items and an empty list compare equal:
            // both sizes are 0 and all() over no indices is true.
            val aItems = a.items ?: listOf()
            val bItems = b.items ?: listOf()
            // The size check runs before the indexed loop so that bItems[it] stays in range. Items
            // are compared by position, so the same items in a different order do not match.
            Units.same(a.ratio, b.ratio) &&
                    Units.same(a.offset, b.offset) &&
                    Units.same(a.scale, b.scale) &&
                    aItems.size == bItems.size &&
                    aItems.indices.all { sameItem(aItems[it], bItems[it]) } &&
                    Units.same(a.lead, b.lead) &&
                    Units.same(a.trail, b.trail) &&
                    Units.same(a.gap, b.gap)
        }
    }
    is Condition.Filtered -> {
        if (right !is Condition.Filtered) false else {
            val a = left.body
            val b = right.body
            Units.same(a.count, b.count) &&
                    Units.sameOrNull(a.mode, b.mode)
        }
    }
    is Condition.Selected -> {
        if (right !is Condition.Selected) false else {
            val a = left.body
            val b = right.body
            // The two keys, the weight and the bound must all match. Two bounds match only when
            // they are the same subtype or both null.
            sameKey(a.left, b.left) &&
                    sameKey(a.right, b.right) &&
                    Units.sameOrNull(a.weight, b.weight) &&
                    when (val ab = a.bound) {
                        null -> b.bound == null
                        is Bound.Spaced -> {
                            // The right-hand bound is copied into a local so that the type check
                            // can smart-cast it.
                            val bbSpan = b.bound
                            if (bbSpan !is Bound.Spaced) false else {
                                Units.same(ab.body.max, bbSpan.body.max) &&
                                        Units.same(ab.body.min, bbSpan.body.min)
                            }
                        }
                        is Bound.Named -> {
                            val bbId = b.bound
                            if (bbId !is Bound.Named) false else {
                                Units.same(ab.body.stamp, bbId.body.stamp)
                            }
                        }
                    }
        }
    }
    is Condition.Referenced -> {
        if (right !is Condition.Referenced) false else {
            val a = left.body
            val b = right.body
            Units.same(a.target, b.target) &&
                    a.order.let { ao ->
                        val bb = b.order
                        // Two missing orders match. If only one is missing, its four fields reach
                        // Units.same as nulls through the safe calls.
                        if (ao == null && bb == null) true else {
                            Units.same(ao?.field, bb?.field) &&
                                    Units.same(ao?.nulls, bb?.nulls) &&
                                    Units.same(ao?.direction, bb?.direction) &&
                                    Units.same(ao?.limit, bb?.limit)
                        }
                    }
        }
    }
}

internal fun sameRange(
        left: Range?,
        right: Range?,
): Boolean {
    // Two null ranges are equal. Otherwise a null side contributes null start and end values to
    // the comparison.
    if (left == null && right == null) return true
    return Units.same(left?.start, right?.start) &&
            Units.same(left?.end, right?.end)
}

/**
 * The when has no else branch, so Queried covers every non-null Selector. It matches on row, spec
 * and meta.
 */
internal fun sameSelector(
        left: Selector?,
        right: Selector?,
): Boolean = when (left) {
    null -> right == null
    is Selector.Queried -> {
        if (right !is Selector.Queried) false else {
            val a = left.body
            val b = right.body
            Units.same(a.row, b.row) &&
                    a.spec.let { asp ->
                        val bsp = b.spec
                        // Specs match only within one subtype. A Clause compares index, meta and
                        // spacing; a Header compares index, meta and its inside, after and before
                        // spans.
                        when (asp) {
                            null -> bsp == null
                            is Spec.Clause -> {
                                if (bsp !is Spec.Clause) false else {
                                    Units.same(asp.body.index, bsp.body.index) &&
                                            sameMeta(asp.body.meta, bsp.body.meta) &&
                                            sameSpan(asp.body.spacing, bsp.body.spacing)
                                }
                            }
                            is Spec.Header -> {
                                if (bsp !is Spec.Header) false else {
                                    Units.same(asp.body.index, bsp.body.index) &&
                                            sameMeta(asp.body.meta, bsp.body.meta) &&
                                            sameSpan(asp.body.inside, bsp.body.inside) &&
                                            sameSpan(asp.body.after, bsp.body.after) &&
                                            sameSpan(asp.body.before, bsp.body.before)
                                }
                            }
                        }
                    } &&
                    sameMeta(a.meta, b.meta)
        }
    }
}

internal fun sameFrame(
        left: Frame?,
        right: Frame?,
): Boolean {
    // Compares all six frame fields; a null frame on one side passes nulls through the safe calls.
    if (left == null && right == null) return true
    return Units.same(left?.width, right?.width) &&
            Units.same(left?.height, right?.height) &&
            Units.same(left?.depth, right?.depth) &&
            Units.same(left?.origin, right?.origin) &&
            Units.same(left?.padding, right?.padding) &&
            Units.same(left?.margin, right?.margin)
}

/**
 * Blank carries no fields, so any two Blanks are equal; Named compares its value.
 */
internal fun sameItem(
        left: Item?,
        right: Item?,
): Boolean = when (left) {
    null -> right == null
    is Item.Blank -> right is Item.Blank
    is Item.Named -> {
        if (right !is Item.Named) false else {
            Units.same(left.body.value, right.body.value)
        }
    }
}

internal fun sameSpan(
        left: Span?,
        right: Span?,
): Boolean {
    // Two null spans are equal; otherwise min and max are compared in that order.
    if (left == null && right == null) return true
    return Units.same(left?.min, right?.min) &&
            Units.same(left?.max, right?.max)
}

/**
 * Windowed values match on both size and step, and Plain values match on value. Mixing the two
 * subtypes gives false.
 */
internal fun sameValue(
        left: Value?,
        right: Value?,
): Boolean = when (left) {
    null -> right == null
    is Value.Windowed -> {
        if (right !is Value.Windowed) false else {
            Units.same(left.body.size, right.body.size) &&
                    Units.same(left.body.step, right.body.step)
        }
    }
    is Value.Plain -> {
        if (right !is Value.Plain) false else {
            Units.same(left.body.value, right.body.value)
        }
    }
}

/**
 * A Slotted key needs both stamp and offset to match; an Alias compares only its value.
 */
internal fun sameKey(
        left: Key?,
        right: Key?,
): Boolean = when (left) {
    null -> right == null
    is Key.Slotted -> {
        if (right !is Key.Slotted) false else {
            Units.same(left.body.stamp, right.body.stamp) &&
                    Units.same(left.body.offset, right.body.offset)
        }
    }
    is Key.Alias -> {
        if (right !is Key.Alias) false else {
            Units.same(left.body.value, right.body.value)
        }
    }
}

/**
 * Terms are compared per subtype: Spaced by min and max, Named by value, and Limited by its flag
 * and both bounds.
 */
internal fun sameTerm(
        left: Term?,
        right: Term?,
): Boolean = when (left) {
    null -> right == null
    is Term.Spaced -> {
        if (right !is Term.Spaced) false else {
            val a = left.body
            val b = right.body
            Units.same(a.min, b.min) &&
                Units.same(a.max, b.max)
        }
    }
    is Term.Named -> {
        if (right !is Term.Named) false else {
            Units.same(left.body.value, right.body.value)
        }
    }
    is Term.Limited -> {
        if (right !is Term.Limited) false else {
            val a = left.body
            val b = right.body
            // A missing lower or upper bound turns its open and value into nulls through the safe
            // calls, so a bound that is absent is compared field by field against the other side.
            Units.same(a.active, b.active) &&
                Units.same(a.lower?.open, b.lower?.open) &&
                Units.same(a.lower?.value, b.lower?.value) &&
                Units.same(a.upper?.open, b.upper?.open) &&
                Units.same(a.upper?.value, b.upper?.value)
        }
    }
}

/**
 * Label, kind and tag must all match; two null metas are equal.
 */
internal fun sameMeta(
        left: Meta?,
        right: Meta?,
): Boolean {
    if (left == null && right == null) return true
    return Units.same(left?.label, right?.label) &&
            Units.same(left?.kind, right?.kind) &&
            Units.same(left?.tag, right?.tag)
}

/**
 * A null condition counts as constant, so optional subtrees never make their parent non-constant.
 */
internal fun isConstantCondition(
        condition: Condition?,
): Boolean = when (condition) {
    null -> true
    is Condition.Literal -> Units.isConstant(condition.body.value)
    is Condition.Compound -> {
        val b = condition.body
        Units.isConstant(b.ratio) &&
                Units.isConstant(b.offset) &&
                Units.isConstant(b.scale) &&
                (b.items?.all { isConstantItem(it) } ?: true) &&
                Units.isConstant(b.lead) &&
                Units.isConstant(b.trail) &&
                Units.isConstant(b.gap)
    }
    is Condition.Filtered -> {
        val b = condition.body
        Units.isConstant(b.count) &&
                b.mode is Fixed
    }
    is Condition.Selected -> {
        val b = condition.body
        isConstantKey(b.left) &&
                isConstantKey(b.right) &&
                b.weight is Fixed &&
                (when (val bound = b.bound) {
                    null -> true
                    is Bound.Spaced -> Units.isConstant(bound.body.max) && Units.isConstant(bound.body.min)
                    is Bound.Named -> Units.isConstant(bound.body.stamp)
                })

    }
    is Condition.Referenced -> {
        val b = condition.body
        Units.isConstant(b.target) &&
                (b.order?.let {
                    Units.isConstant(it.field) &&
                            Units.isConstant(it.nulls) &&
                            Units.isConstant(it.direction) &&
                            Units.isConstant(it.limit)
                } ?: true)
    }
}

internal fun isConstantSelector(
        selector: Selector?,
): Boolean = when (selector) {
    null -> true
    is Selector.Queried -> {
        val b = selector.body
        Units.isConstant(b.row) &&
                (b.spec?.let {
                    when (it) {
                        is Spec.Clause -> {
                            val c = it.body
                            // Clause meta may be null and counts as constant in that case; the
                            // index is checked with the null-tolerant Units call.
                            Units.isConstantOrNull(c.index) &&
                                    (c.meta?.let { m -> isConstantMeta(m) } ?: true) &&
                                    isConstantSpan(c.spacing)
                        }
                        is Spec.Header -> {
                            val h = it.body
                            Units.isConstantOrNull(h.index) &&
                                    isConstantMeta(h.meta) &&
                                    isConstantSpan(h.inside) &&
                                    isConstantSpan(h.after) &&
                                    isConstantSpan(h.before)
                        }
                    }
                } ?: true) &&
                isConstantMeta(b.meta)
    }
}

/**
 * Width, height, depth and origin go through Units.isConstant, while padding and margin use
 * isConstantOrNull.
 */
internal fun isConstantFrame(
        frame: Frame?,
): Boolean {
    if (frame == null) return true
    return Units.isConstant(frame.width) &&
            Units.isConstant(frame.height) &&
            Units.isConstant(frame.depth) &&
            Units.isConstant(frame.origin) &&
            Units.isConstantOrNull(frame.padding) &&
            Units.isConstantOrNull(frame.margin)
}

/**
 * Blank items hold no data and are always constant.
 */
internal fun isConstantItem(
        item: Item?,
): Boolean = when (item) {
    null -> true
    is Item.Blank -> true
    is Item.Named -> Units.isConstant(item.body.value)
}

/**
 * A null span is constant; otherwise both min and max must be.
 */
internal fun isConstantSpan(
        span: Span?,
): Boolean {
    if (span == null) return true
    return Units.isConstant(span.min) &&
            Units.isConstant(span.max)
}

/**
 * A Windowed value tests size and step with the null-tolerant check, while a Plain value requires
 * its value to pass Units.isConstant.
 */
internal fun isConstantValue(
        value: Value?,
): Boolean = when (value) {
    null -> true
    is Value.Windowed -> Units.isConstantOrNull(value.body.size) && Units.isConstantOrNull(value.body.step)
    is Value.Plain -> Units.isConstant(value.body.value)
}

/**
 * A Slotted key needs both stamp and offset constant; an Alias checks its value.
 */
internal fun isConstantKey(
        key: Key?,
): Boolean = when (key) {
    null -> true
    is Key.Slotted -> Units.isConstant(key.body.stamp) && Units.isConstant(key.body.offset)
    is Key.Alias -> Units.isConstant(key.body.value)
}

/**
 * Limited terms test the flag and each bound's open and value. A missing bound yields nulls
 * through the safe calls, and these go to isConstantOrNull.
 */
internal fun isConstantTerm(term: Term?): Boolean = when (term) {
    null -> true
    is Term.Spaced -> Units.isConstant(term.body.min) && Units.isConstant(term.body.max)
    is Term.Named -> Units.isConstantOrNull(term.body.value)
    is Term.Limited -> {
        val b = term.body
        Units.isConstantOrNull(b.active) &&
                Units.isConstantOrNull(b.lower?.open) &&
                Units.isConstantOrNull(b.lower?.value) &&
                Units.isConstantOrNull(b.upper?.open) &&
                Units.isConstantOrNull(b.upper?.value)
    }
}

/**
 * A null meta is constant; otherwise label, kind and tag must each pass Units.isConstant.
 */
internal fun isConstantMeta(
        meta: Meta?,
): Boolean {
    if (meta == null) return true
    return Units.isConstant(meta.label) &&
           Units.isConstant(meta.kind) &&
           Units.isConstant(meta.tag)
}
