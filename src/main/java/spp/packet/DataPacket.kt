package spp.packet

/**
 * A data frame: its payload, still encrypted when encryption is 2, for channel.
 */
class DataPacket(
    type: Int,
    seq: Int,
    val encryption: Int,
    val channel: Channel,
    val payload: ByteArray
) : Packet(type, seq) {
    class Builder {
        /**
         * 3 is the data frame type given in Packet.
         */
        val type = 3
        var sequence = 0
        /**
         * The channel stays Unknown and encryption stays 0 until they are set.
         */
        var channel = Channel.Unknown
        var encryption = 0
    }
}
