/*
 * Drives DataTransferService over a Robolectric shadow Bluetooth socket. Tests push hand-built
 * frames into the socket's input feeder and read what the service writes back from its output
 * sink. The service's events reach a queue through a collector started before each test. Private
 * flows and fields are reached by reflection through field and flow. The service works on its own
 * threads, so checks poll with await or wait on the queue with a timeout instead of asserting at
 * once.
 */
package spp

import android.bluetooth.BluetoothSocket
import auth.AuthService
import com.elrorel.miband.proto.xiaomi.XiaomiProto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import spp.DataTransferService.Event
import spp.packet.ControlPacket
import spp.packet.Packet
import java.io.DataInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class DataTransferServiceTest {
    /**
     * Bytes 0 to 15; they are handed to AuthService and also serve as both AES key and CTR IV when
     * the encrypted test builds its frame.
     */
    private val key = ByteArray(16) { it.toByte() }
    private val socket = Shadow.newInstanceOf(BluetoothSocket::class.java)
    private val feed = shadowOf(socket).inputStreamFeeder
    /**
     * Wrapping the sink lets assertAck wait on available() and read exactly one 8-byte control
     * frame.
     */
    private val acks = DataInputStream(shadowOf(socket).outputStreamSink)
    private lateinit var service: DataTransferService
    /**
     * A thread-safe queue, since the collector adds from an IO thread while test methods poll it.
     */
    private val events = LinkedBlockingQueue<Event>()

    /**
     * getDeclaredField sees only fields declared on the exact runtime class of [of], not inherited
     * ones, and throws if the name is absent.
     */
    private fun field(name: String, of: Any = service): Any =
        of.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(of)

    @Suppress("UNCHECKED_CAST")
    private fun flow(name: String) = field(name) as MutableSharedFlow<Event>

    // The service's events are private and dropped while nobody collects: collect before feeding.
    @Before
    fun start() {
        service = DataTransferService(socket, AuthService(key, "serial", "address"))
        CoroutineScope(Dispatchers.IO).launch { flow("_events").collect { events.add(it) } }
        // Spins with no timeout until both flows report a subscriber, so nothing fed afterwards is
        // emitted before it can be collected.
        while (flow("_events").subscriptionCount.value == 0 || flow("responses").subscriptionCount.value == 0) Thread.sleep(5)
    }

    private fun command(serial: String) = XiaomiProto.Command.newBuilder().setSerial(serial).build()

    // CRC-16/ARC, written independently of the parser's loop.
    private fun crc(data: ByteArray) = data.fold(0) { c, b ->
        (0 until 8).fold(c xor (b.toInt() and 0xFF)) { r, _ -> if (r and 1 != 0) (r ushr 1) xor 0xA001 else r ushr 1 }
    }

    /**
     * Layout: two 0xA5 bytes, type, seq, little-endian payload length, little-endian CRC of the
     * payload, then the payload (byte 1, encryption byte, data). Three data bytes give a 5-byte
     * payload and a 13-byte frame. badCrc flips the CRC's low bit so the check fails.
     */
    private fun frame(seq: Int, data: ByteArray, encryption: Int = 1, badCrc: Boolean = false, type: Int = 3): ByteArray {
        val payload = byteArrayOf(1, encryption.toByte()) + data
        return ByteBuffer.allocate(8 + payload.size).order(ByteOrder.LITTLE_ENDIAN)
            .put(byteArrayOf(0xA5.toByte(), 0xA5.toByte(), type.toByte(), seq.toByte()))
            .putShort(payload.size.toShort()).putShort((crc(payload) xor if (badCrc) 1 else 0).toShort())
            .put(payload).array()
    }

    /**
     * Flushing pushes the bytes to the reading side at once.
     */
    private fun send(bytes: ByteArray) { feed.write(bytes); feed.flush() }

    /** Waits up to 5 s for [done], since the service works on its own threads. */
    private fun await(done: () -> Boolean) {
        // On timeout await just returns, so callers assert the condition again afterwards, as
        // assertAck does.
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(5)
    }

    private fun assertAck(seq: Int) {
        await { acks.available() >= 8 }
        assertTrue("no ack", acks.available() >= 8)
        // readFully takes exactly the next 8 sink bytes, so each ack is consumed and cannot
        // satisfy a later assertAck.
        assertArrayEquals(ControlPacket(1, seq).encode(null), ByteArray(8).also { acks.readFully(it) })
    }

    /**
     * Gives null after 5 s, so a missing event fails the following assertEquals.
     */
    private fun nextEvent() = events.poll(5, TimeUnit.SECONDS)

    @Test
    fun acknowledgesAndDecryptsDataFrame() {
        val cmd = command("enc")
        // CTR needs no padding, so the ciphertext is as long as the serialized command; encryption
        // = 2 marks the frame as encrypted, while the default 1 leaves data plain.
        val encrypted = Cipher.getInstance("AES/CTR/NoPadding")
            .apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(key)) }
            .doFinal(cmd.toByteArray())
        send(frame(7, encrypted, encryption = 2))
        assertAck(7)
        assertEquals(Event.CommandReceived(cmd), nextEvent())
    }

    @Test
    fun handlesSplitSeveralBadAndGarbageFramesThenClosedStream() {
        val first = frame(1, command("a").toByteArray())
        // Garbage before the magic bytes, and a frame split across two reads
        send(byteArrayOf(1, 2, 3) + first.copyOf(5))
        // Waits until the first 8 bytes (3 garbage, then magic, type, seq and the length's low
        // byte) are drained, so the rest arrives in a separate read.
        while (socket.inputStream.available() > 0) Thread.sleep(5)
        send(first.copyOfRange(5, first.size))
        assertAck(1)
        assertEquals(Event.CommandReceived(command("a")), nextEvent())
        // Two frames in one read, then one with a bad CRC that is consumed without any ack or event
        send(frame(2, command("b").toByteArray()) + frame(3, command("c").toByteArray()) +
            frame(4, command("bad").toByteArray(), badCrc = true) + frame(5, command("d").toByteArray()))
        // Seq 4 is left out: an ack for it would be read by assertAck(5) and fail there.
        for ((seq, serial) in listOf(2 to "b", 3 to "c", 5 to "d")) {
            assertAck(seq)
            assertEquals(Event.CommandReceived(command(serial)), nextEvent())
        }
        // Closing the feeder ends the service's input stream, which is expected to surface as
        // IOError.
        feed.close()
        assertEquals(Event.IOError, nextEvent())
        // The closed link's coroutines end with it.
        await { flow("responses").subscriptionCount.value == 0 }
        assertEquals(0, flow("responses").subscriptionCount.value)
    }

    @Test
    fun sessionConfigQueuesPairing() {
        send(frame(1, byteArrayOf(), type = 2))
        // The command queue's private deque holds pairs of command and channel.
        val commands = field("commands", field("commandQueue")) as ArrayDeque<*>
        await { commands.isNotEmpty() }
        assertEquals(listOf(MetadataService.pairService("serial", "address") to Packet.Channel.ProtobufCommand), commands.toList())
    }

    @Test
    fun parserAcceptsEncodedControlFrame() {
        // With a session id set, an accepted control frame is answered with a control frame.
        DataTransferService::class.java.getDeclaredField("sessionId")
            .apply { isAccessible = true }.set(service, 9)
        send(ControlPacket(1, 4).encode(null))
        assertAck(9)
    }
}
