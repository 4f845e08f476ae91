// Stand-in for the premium helper SDK's stack trace trimmer (no registry serves it).
package com.zipoapps.premiumhelper.util

/** Trims a stack trace to at most [maxSize] elements, keeping its top and bottom. */
class TraceTrimmer(val maxSize: Int) {

    fun trim(trace: Array<StackTraceElement>): Array<StackTraceElement> {
        if (trace.size <= maxSize) return trace
        val top = maxSize / 2
        return trace.copyOfRange(0, top) + trace.copyOfRange(trace.size - (maxSize - top), trace.size)
    }
}
