package transfer

import miband.watchface.UploadSettings
import no.nordicsemi.android.ble.data.DataSplitter

/**
 * Splits a chunk into packets of UploadSettings.packetSize bytes (less if the link allows less).
 * kind is the variant code the updaters pass; 8 is this packet splitter, the only variant.
 */
class WriteLimiter(val kind: Int) : DataSplitter {

    override fun chunk(message: ByteArray, index: Int, maxLength: Int): ByteArray? {
        // When the link's maxLength is smaller than packetSize, maxLength wins.
        val size = minOf(maxLength, UploadSettings.packetSize)
        // Every packet except the last has the same size, so with 244, packet 2 starts at byte
        // 488.
        val start = index * size
        // null ends the splitting; an empty message gives null on the first call.
        if (start >= message.size) return null
        // The last packet is shorter: 500 bytes split into 244, 244 and 12.
        return message.copyOfRange(start, minOf(start + size, message.size))
    }
}
