package spp.packet

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A control frame acknowledges the frame of its sequence.
 */
class ControlPacket(type: Int, seq: Int) : Packet(type, seq) {
    /**
     * Builder holds type 1, which marks control frames, and a sequence that starts at 0.
     */
    class Builder {
        val type = 1
        /**
         * encode keeps only the low byte of seq, so a sequence of 256 is sent as 0.
         */
        var sequence = 0
    }

    /**
     * A control frame carries no payload, so key has nothing to encrypt, the size is 0 and the CRC
     * is that of no bytes, which is 0.
     */
    fun encode(key: ByteArray?): ByteArray =
        ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
            .put(MAGIC).put(type.toByte()).put(seq.toByte()).putShort(0).putShort(0).array()
}
