package watchfaces

class Band6WatchFace(data: ByteArray) : WatchFaceFile(data) {
    /**
     * The signature is six bytes long, so a face shorter than that cannot start with it.
     */
    companion object {
        /** The dial file's magic ("HMDIAL"): faces starting with it get the status write first. */
        val signature: ByteArray = "HMDIAL".toByteArray(Charsets.US_ASCII)
    }
}
