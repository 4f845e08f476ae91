package spp.packet

import java.nio.ByteBuffer

/**
 * The band's response frame (its session config).
 */
class ResponsePacket(seq: Int, val payload: ByteArray) : Packet(2, seq) {
    /**
     * parse takes every remaining byte as payload and leaves buffer at its limit; the type is
     * always 2.
     */
    companion object {
        /**
         * buffer holds the frame's payload.
         */
        fun parse(buffer: ByteBuffer, sequence: Int) =
            ResponsePacket(sequence, ByteArray(buffer.remaining()).also { buffer.get(it) })
    }
}
