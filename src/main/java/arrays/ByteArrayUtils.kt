package arrays

import java.util.zip.CRC32

/**
 * CRC32.value is an unsigned 32-bit Long. checksum's toInt keeps the low 32 bits, so values above
 * 0x7FFFFFFF come out negative.
 */
object ByteArrayUtils {
    /** Bytes from index from (inclusive) to to (exclusive). */
    @JvmStatic
    fun copyRange(from: Int, to: Int, bytes: ByteArray): ByteArray = bytes.copyOfRange(from, to)

    /**
     * An empty prefix matches any array; a prefix longer than bytes never matches.
     */
    @JvmStatic
    fun startsWith(bytes: ByteArray, prefix: ByteArray): Boolean =
        bytes.size >= prefix.size && prefix.indices.all { bytes[it] == prefix[it] }

    /** Little-endian: 0x12345678 gives 0x78, 0x56, 0x34, 0x12. */
    @JvmStatic
    fun intToBytes(value: Int): ByteArray = ByteArray(4) { (value shr (8 * it)).toByte() }

    /** The CRC32 of the whole file, as the band checks it. */
    @JvmStatic
    fun checksum(bytes: ByteArray): Int = CRC32().apply { update(bytes) }.value.toInt()
}
