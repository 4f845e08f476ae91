package watchfaces

/** A watch face file as uploaded: its bytes, unchanged. */
open class WatchFaceFile(private val data: ByteArray) {
    /**
     * Returns the array itself, not a copy, so writing to it changes the face.
     */
    fun bytes(): ByteArray = data
}
