package transfer

/** Bytes the -48 reply handler reads beside the band's chunk size; none are needed. */
object DefaultBytes {
    val values: ByteArray = ByteArray(0)
}
