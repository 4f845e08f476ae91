package spp.packet

/**
 * A frame of the band's SPP link: the 2 magic bytes, type (1 control, 2 response, 3 data),
 * sequence, a 2-byte little-endian payload size and CRC, then the payload.
 */
abstract class Packet(val type: Int, val seq: Int) {
    /**
     * Unknown is the channel a data frame's builder starts with.
     */
    enum class Channel { ProtobufCommand, Data, Activity, Unknown }

    companion object {
        val MAGIC = byteArrayOf(0xA5.toByte(), 0xA5.toByte())
    }
}
