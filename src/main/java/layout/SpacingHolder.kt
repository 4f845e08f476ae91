/*
 * Implements SpacingProvider by holding a center-to-center Span, which defaults to one shared
 * companion Span.
 */
package layout

import spacing.SpacingProvider
import units.Units

class SpacingHolder(@JvmField val spaceBetweenCenters : Span = defaultSpacing) : SpacingProvider {

    @JvmField
    var cachedValue : Int? = null

    companion object {
        /**
         * Every holder built without an argument shares this single Span instance.
         */
        @JvmField
        val defaultSpacing = Span(Units.of(15L))
    }
}
