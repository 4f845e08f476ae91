/*
 * Runs a framed packet link over a Bluetooth socket: a read loop on the IO dispatcher appends
 * incoming bytes to a buffer, appendAndParse slices that buffer into packets, and parsePacket
 * checks each header and CRC and acts on the result. Control packets get a control reply. Response
 * packets raise SessionConfigReceived on the internal responses flow. Data packets may be
 * decrypted through AuthService, are acknowledged, and are then parsed into Xiaomi protobuf
 * commands emitted on the events flow. awaitResponses answers the session config by queueing the
 * command built by MetadataService.pairService. Both coroutines start in init and share one scope,
 * which is cancelled when the read loop ends.
 */
package spp

import android.bluetooth.BluetoothSocket
import com.elrorel.miband.proto.xiaomi.XiaomiProto
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import auth.AuthService
import queue.CommandQueue
import spp.packet.ControlPacket
import spp.packet.DataPacket
import spp.packet.Packet
import spp.packet.ResponsePacket
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Owns the socket streams for its whole life; no public method is needed to start it, because init
 * launches the reader and the response collector.
 */
class DataTransferService(
    socket: BluetoothSocket,
    private val authService: AuthService
) {
    private val input: InputStream = socket.inputStream
    private val output: OutputStream = socket.outputStream

    /**
     * Shared by readLoop and awaitResponses, so cancelling it stops both.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Completed and cleared whenever a packet is consumed or dropped, or when the buffer runs
     * empty.
     */
    private var pendingAck: CompletableDeferred<Unit>? = null
    /**
     * Used as the sequence of the control reply; while it is null, incoming control packets get no
     * reply.
     */
    private var sessionId: Int? = null
    private var dataSessionId: Int? = null

    /**
     * Reused on every read, which is why readLoop copies out only the bytes it got.
     */
    private val readBuffer = ByteArray(1024)
    /**
     * Holds bytes across reads until a whole frame has arrived.
     */
    private val receiveBuffer = java.io.ByteArrayOutputStream()

    private suspend fun readLoop() {
        try {
            while (scope.isActive) {
                // Blocks until data arrives, so cancelling the scope alone does not end the loop
                // until this read returns or throws.
                val read = input.read(readBuffer)
                if (read == -1) {
                    _events.emit(Event.IOError)
                    return
                }
                if (read > 0) appendAndParse(readBuffer.copyOf(read))
            }
        } catch (e: IOException) {
            _events.emit(Event.IOError)
        } finally {
            // The link has ended, so the response collector ends with it.
            scope.cancel()
        }
    }

    /**
     * Loops until the buffer holds no complete frame, so one read that carries several packets
     * handles them all.
     */
    private suspend fun appendAndParse(data: ByteArray) {
        try {
            receiveBuffer.write(data)

            while (true) {
                // Each pass rebuilds the array from what is left after the previous packet was
                // removed.
                val bufferBytes = receiveBuffer.toByteArray()
                val result = parsePacket(bufferBytes)

                when (result) {
                    is ParseResult.Complete -> {
                        // Remove consumed bytes
                        receiveBuffer.reset()
                        // Keeps only the tail. For example, 30 buffered bytes with a 24-byte
                        // packet leave 6 bytes for the next pass.
                        receiveBuffer.write(bufferBytes, result.packetSize, bufferBytes.size - result.packetSize)

                        pendingAck?.complete(Unit) // mark packet as handled
                        pendingAck = null
                    }
                    is ParseResult.Incomplete -> {
                        // Not enough bytes yet, wait for more
                        if (bufferBytes.isEmpty()) {
                            // Safety: complete ack if buffer emptied for some reason
                            pendingAck?.complete(Unit)
                            pendingAck = null
                        }
                        break
                    }
                    is ParseResult.Invalid -> {
                        // Invalid data, skip until next magic bytes or whole buffer
                        // (search from index 1 so the bad header at the start is always dropped)
                        val nextMagic = (1 until bufferBytes.size).firstOrNull { bufferBytes[it] == Packet.MAGIC[0] } ?: -1
                        // For example, in 10 bad bytes whose first MAGIC[0] after the start is at
                        // index 4, the first 4 bytes are dropped; with no match, all 10 are
                        // dropped.
                        val skip = if (nextMagic == -1) bufferBytes.size else nextMagic
                        receiveBuffer.reset()
                        receiveBuffer.write(bufferBytes, skip, bufferBytes.size - skip)

                        pendingAck?.complete(Unit) // mark packet handled (even invalid)
                        pendingAck = null
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, including a failed write or emit inside parsePacket, ends parsing of
            // this chunk and leaves the unparsed bytes buffered.
            _events.emit(Event.IOError)
        }
    }

    /**
     * Complete carries how many bytes to drop from the front of the buffer.
     */
    sealed class ParseResult {
        data class Complete(val packetSize: Int) : ParseResult()
        data object Incomplete : ParseResult()
        data object Invalid : ParseResult()
    }
    private suspend fun parsePacket(bufferBytes: ByteArray): ParseResult {
        // The header is 8 bytes: 2 magic, 1 type, 1 sequence, 2 payload size, 2 CRC, with
        // multi-byte fields little-endian.
        if (bufferBytes.size < 8) return ParseResult.Incomplete

        val buf = ByteBuffer.wrap(bufferBytes).order(ByteOrder.LITTLE_ENDIAN)

        val magic = ByteArray(2).also { buf.get(it) }
        if (!magic.contentEquals(Packet.MAGIC)) return ParseResult.Invalid

        buf.get() // type
        buf.get() // sequence
        val payloadSize = buf.short.toInt() and 0xFFFF
        // The size is read as unsigned, so a size field of 0x0010 means a 24-byte frame, and the
        // largest frame is 65543 bytes.
        val totalSize = 8 + payloadSize

        if (bufferBytes.size < totalSize) return ParseResult.Incomplete

        // Parse header fields
        val packet = run {
            val bufAll = ByteBuffer.wrap(bufferBytes).order(ByteOrder.LITTLE_ENDIAN)
            // skip magic (already checked)
            bufAll.get(ByteArray(2))

            val typeCode = bufAll.get().toInt() and 0x0F
            val sequence = bufAll.get().toInt() and 0xFF
            val declaredSize = bufAll.short.toInt() and 0xFFFF
            val crc = bufAll.short.toInt() and 0xFFFF

            if (bufAll.remaining() < declaredSize) return@run null

            val payload = ByteArray(declaredSize).also { bufAll.get(it) }

            // CRC-16 (polynomial 0x8005) over the payload, compared bit-reversed
            var actualCrc = 0
            for (b in payload) {
                val byte = b.toInt() and 0xFF
                for (i in 0 until 8) {
                    actualCrc = actualCrc shl 1
                    if ((((actualCrc shr 16) and 1) xor ((byte shr i) and 1)) == 1) actualCrc = actualCrc xor 0x8005
                }
            }

            // Integer.reverse flips all 32 bits, so the upper half of the result is the low 16
            // bits of the CRC in reverse order; for example, a low half of 0x0001 becomes 0x8000.
            // Bits the loop leaves above bit 15 never reach this comparison.
            if ((Integer.reverse(actualCrc) ushr 16) != crc) return@run null

            when (typeCode) {
                1 -> { // CONTROL
                    // Only the sequence comes from the wire; the packet type is taken from the
                    // builder, not from the header.
                    val builder = ControlPacket.Builder().apply { this.sequence = sequence }
                    ControlPacket(builder.type, sequence)
                }
                2 -> { // RESPONSE
                    ResponsePacket.parse(ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN), sequence)
                }
                3 -> { // DATA
                    // A data payload starts with a channel byte, of which only the low nibble is
                    // used, and an encryption byte; the rest is the body.
                    if (declaredSize < 2) return@run null
                    val pb = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN)
                    val channelDataType = pb.get().toInt() and 0x0F
                    val encryption = pb.get().toInt() and 0xFF
                    val dataBytes = ByteArray(pb.remaining()).also { pb.get(it) }
                    val channel = when (channelDataType) {
                        1 -> Packet.Channel.ProtobufCommand
                        2 -> Packet.Channel.Data
                        5 -> Packet.Channel.Activity
                        else -> Packet.Channel.Unknown
                    }

                    // Build the actual seq/encryption packet
                    DataPacket.Builder().apply {
                        this.sequence = sequence
                        this.channel = channel
                        this.encryption = encryption
                    }.let { b ->
                        DataPacket(
                            b.type,           // packet type
                            b.sequence,       // seq
                            encryption,
                            channel,
                            dataBytes
                        )
                    }
                }
                else -> null
            }
        }
        // Dispatch happens before Complete is returned, so socket writes and emits here run inside
        // the parse loop.
        when (packet?.type) {
            2 -> responses.emit(Event.SessionConfigReceived)
            1 -> {
                val id = sessionId
                // When sessionId is set, the reply reuses it as the control packet's sequence.
                if (id != null) withContext(Dispatchers.IO) {
                    writeToSocket(ControlPacket(1, id).encode(null))
                }
            }
            3 -> {
                val dataPacket = packet as DataPacket
                val raw = when (dataPacket.encryption) {
                    // Bodies flagged with encryption 2 pass through AuthService.process with the
                    // stored key before parsing; other bodies are parsed as they are.
                    2 -> AuthService.process(
                        2,
                        authService.key,
                        authService.key,
                        dataPacket.payload
                    )
                    else -> dataPacket.payload
                }
                // The acknowledgement is written before the protobuf is parsed, so a body that
                // fails to parse is still acknowledged.
                writeToSocket(ControlPacket(1, dataPacket.seq).encode(null))
                try {
                    val cmd = XiaomiProto.Command.parseFrom(raw)
                    _events.emit(Event.CommandReceived(cmd))
                } catch (e: Exception) {
                    // A body that is not a valid Command is reported as IOError rather than
                    // thrown.
                    _events.emit(Event.IOError)
                }
            }
        }

            // Ignore garbage
        return ParseResult.Complete(totalSize)
    }

    sealed class Event {
        data class CommandReceived(val command: XiaomiProto.Command) : Event()
        data class PartUploaded(val part: Int) : Event()
        data object IOError : Event()
        data object SessionConfigReceived : Event()
    }

    /**
     * Write failures become IOError events instead of exceptions, so callers carry on after a
     * failed write.
     */
    private suspend fun writeToSocket(data: ByteArray) {
        try { output.write(data); output.flush()}
        catch (e: IOException) {_events.emit(Event.IOError)}
    }

    /**
     * With replay 0, events emitted while no collector is subscribed are lost; up to 7 can wait
     * for slow collectors before emit suspends.
     */
    private val _events = MutableSharedFlow<Event>(replay = 0, extraBufferCapacity = 7)
    private val commandQueue = CommandQueue(_events)
    private val responses = MutableSharedFlow<Event>(replay = 0, extraBufferCapacity = 7)

    /**
     * Must stay below the property declarations above, because the launched coroutines use the
     * streams and flows, and Kotlin initializes members in textual order.
     */
    init {
        scope.launch { readLoop() }
        scope.launch { awaitResponses() }
    }

    /**
     * SessionConfigReceived is the only event parsePacket sends to responses.
     */
    private suspend fun awaitResponses() {
        responses
            .collect { event ->
                when (event) {
                    is Event.CommandReceived -> {
                        // Direct the event to the event bus, the command needs no further handling
                        scope.launch { _events.emit(event) }
                    }
                    is Event.IOError -> {TODO() }
                    is Event.PartUploaded -> {TODO() }
                    // The queued command is sent on the protobuf command channel using the target
                    // serial and address held by authService.
                    Event.SessionConfigReceived -> {
                        commandQueue.queueCommand(
                            MetadataService.pairService(authService.targetSerial, authService.targetAddress),
                            Packet.Channel.ProtobufCommand)
                        }
                    }
                }
            }
}
