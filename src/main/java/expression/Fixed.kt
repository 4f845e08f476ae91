package expression

/**
 * A constant expression: its value is known as written. Any other value standing in an expression
 * field is resolved later, so it is not constant.
 */
data class Fixed(val value: Any?)
