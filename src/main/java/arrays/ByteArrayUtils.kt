package arrays

object ByteArrayUtils {
    /** Bytes from index from (inclusive) to to (exclusive). */
    @JvmStatic
    fun copyRange(from: Int, to: Int, bytes: ByteArray): ByteArray = bytes.copyOfRange(from, to)
}
