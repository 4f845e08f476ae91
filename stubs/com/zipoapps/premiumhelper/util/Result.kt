// Stand-in for the premium helper SDK's result type (no registry serves it).
package com.zipoapps.premiumhelper.util

sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()
}
