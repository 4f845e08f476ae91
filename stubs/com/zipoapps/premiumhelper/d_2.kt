// Stand-in for the premium helper SDK's hook that runs before its settings screen is built (no
// registry serves it); the stand-in's settings screen needs nothing prepared.
package com.zipoapps.premiumhelper

object d_2 {
    fun a() {}
}
