package queue

import com.elrorel.miband.proto.xiaomi.XiaomiProto
import kotlinx.coroutines.flow.MutableSharedFlow
import spp.DataTransferService
import spp.packet.Packet

/**
 * Commands waiting to go to the band, each with its channel. Nothing sends them over this link
 * yet; events is the link's event bus, for the sender to report on.
 */
class CommandQueue(private val events: MutableSharedFlow<DataTransferService.Event>) {
    /**
     * Commands are added at the end, so the front holds the oldest.
     */
    private val commands = ArrayDeque<Pair<XiaomiProto.Command, Packet.Channel>>()

    fun queueCommand(command: XiaomiProto.Command, channel: Packet.Channel) {
        // Each command keeps its channel; duplicates are kept, and there is no size limit.
        commands.addLast(command to channel)
    }
}
