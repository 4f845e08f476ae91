/*
 * Declares the sealed layout node types that are compared. Each case keeps its fields in a nested
 * Body (or Span) class, so a case is built by wrapping one body. Nested types tie them together:
 * Compound holds Items, Selected holds Keys and a Bound, Selector and Spec hold Meta, and Bound,
 * Term and Spec reuse Span. A nullable field may be left unset, while a non-null Any field always
 * holds some expression.
 */
package layout

// The layout types that query.compare compares. A field typed Any holds an expression: a constant
// expression.Fixed, or any other value, which is resolved later.

sealed class Condition {
    class Literal(val body: Body) : Condition() {
        class Body(val value: Any)
    }

    class Compound(val body: Body) : Condition() {
        class Body(
            val ratio: Any, val offset: Any, val scale: Any, val items: List<Item>?,
            val lead: Any, val trail: Any, val gap: Any,
        )
    }

    /**
     * Only mode may be unset; count must always be given.
     */
    class Filtered(val body: Body) : Condition() {
        class Body(val count: Any, val mode: Any?)
    }

    /**
     * Every field is nullable, so a Selected may carry any subset of its two keys, weight and
     * bound.
     */
    class Selected(val body: Body) : Condition() {
        class Body(val left: Key?, val right: Key?, val weight: Any?, val bound: Bound?)
    }

    class Referenced(val body: Body) : Condition() {
        class Body(val target: Any, val order: Order?)
        /**
         * An ordering for the referenced target; all four of its fields are required once an Order
         * is present.
         */
        class Order(val field: Any, val nulls: Any, val direction: Any, val limit: Any)
    }
}

/**
 * A bound is either a plain span of values or a named stamp.
 */
sealed class Bound {
    class Spaced(val body: Span) : Bound()
    class Named(val body: Body) : Bound() {
        class Body(val stamp: Any)
    }
}

sealed class Key {
    class Slotted(val body: Body) : Key() {
        class Body(val stamp: Any, val offset: Any)
    }

    class Alias(val body: Body) : Key() {
        class Body(val value: Any)
    }
}

sealed class Item {
    /**
     * An item with no value, so it has no body; every other item is Named.
     */
    object Blank : Item()
    class Named(val body: Body) : Item() {
        class Body(val value: Any)
    }
}

sealed class Selector {
    class Queried(val body: Body) : Selector() {
        class Body(val row: Any, val spec: Spec?, val meta: Meta?)
    }
}

sealed class Spec {
    class Clause(val body: Body) : Spec() {
        class Body(val index: Any?, val meta: Meta?, val spacing: Span?)
    }

    class Header(val body: Body) : Spec() {
        class Body(val index: Any?, val meta: Meta?, val inside: Span?, val after: Span?, val before: Span?)
    }
}

sealed class Term {
    /**
     * Term reuses Span for a min-max range; Limited instead gives each end its own open flag and
     * value.
     */
    class Spaced(val body: Span) : Term()
    class Named(val body: Body) : Term() {
        class Body(val value: Any?)
    }

    class Limited(val body: Body) : Term() {
        /**
         * lower and upper may each be missing, which leaves that side of the range without an end.
         */
        class Body(val active: Any?, val lower: End?, val upper: End?)
        class End(val open: Any, val value: Any)
    }
}

sealed class Value {
    class Windowed(val body: Body) : Value() {
        class Body(val size: Any?, val step: Any?)
    }

    class Plain(val body: Body) : Value() {
        class Body(val value: Any)
    }
}

class Frame(
    val width: Any, val height: Any, val depth: Any, val origin: Any,
    val padding: Any?, val margin: Any?,
)

class Meta(val label: Any, val kind: Any, val tag: Any)

class Range(val start: Any, val end: Any)

/** From [min] to [max]; a single value gives a span of exactly that value. */
class Span(val min: Any, val max: Any = min)
