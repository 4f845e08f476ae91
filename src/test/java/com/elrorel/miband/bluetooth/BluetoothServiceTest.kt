/*
 * End-to-end tests of BluetoothService uploading a watch face to a FakeBand through Robolectric's
 * Bluetooth shadows. install() stores the band model, writes the face to a temp file, starts the
 * service with that path and pumps the main looper until a terminal broadcast arrives. Assertions
 * then read both sides: the app's recorded broadcasts, named by their action suffix, and what
 * FakeBand recorded as written. broadcasts() also requires every broadcast to be addressed to the
 * app's own package. The last test pins the checksum and the byte layout of the upload headers.
 */
package com.elrorel.miband.bluetooth

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import arrays.ByteArrayUtils
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import watchfaces.Band6WatchFace

@RunWith(RobolectricTestRunner::class)
class BluetoothServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The face is 2500 bytes of the pattern i*7, with Band6WatchFace.signature copied over its
     * start. With 976-byte chunks the band asks for data three times, at 976, 1952 and 2500 bytes.
     */
    private val face = ByteArray(2500) { (it * 7).toByte() }.also { Band6WatchFace.signature.copyInto(it) }

    /**
     * Each call asserts that every broadcast recorded so far names the app package, then returns
     * all of them.
     */
    private fun broadcasts() = shadowOf(app).broadcastIntents.onEach { assertEquals(app.packageName, it.`package`) }

    /**
     * Keeps only the text after the last dot, e.g.
     * "com.elrorel.miband.ACTION_WATCH_FACE_INSTALLED" becomes "ACTION_WATCH_FACE_INSTALLED".
     */
    private fun actions() = broadcasts().map { it.action!!.substringAfterLast('.') }

    /**
     * This is true once an action such as ACTION_WATCH_FACE_INSTALLED, ACTION_INSTALLATION_STOPPED
     * or ACTION_WATCH_FACE_INSTALL_FAILED has been seen. ACTION_BONDING_SUCCESSFUL and progress
     * broadcasts do not end a wait.
     */
    private fun ended() = actions().any { it.endsWith("ED") || it.endsWith("FAILED") }

    /**
     * The library starts service discovery from a java.util.Timer (real time), so the main looper
     * is run until [done], for 5 s at most.
     */
    private fun idle(done: () -> Boolean = ::ended) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            // Sleeping gives the real-time Timer thread a chance to post before the looper is
            // drained. If 5 s pass, the loop just stops and the assertions that follow report the
            // failure.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Starts the service as InstallDialogAction does, with the band model set to [model]. */
    private fun install(model: String, band: FakeBand, done: () -> Boolean = ::ended): FakeBand {
        // Clearing broadcasts first matters when one test installs twice, as headersAndChecksum
        // does, so each run sees only its own broadcasts.
        shadowOf(app).clearBroadcastIntents()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // commit() writes synchronously, so the model is already stored when the service starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("band_model", model).commit()
        val file = File.createTempFile("face", ".bin").apply { writeBytes(face) }
        // create() and then startCommand with flags 0 and start id 1 run the service's onCreate
        // and onStartCommand with the path extra.
        Robolectric.buildService(BluetoothService::class.java, Intent(app, BluetoothService::class.java).putExtra("path", file.path))
            .create().startCommand(0, 1)
        idle(done)
        return band
    }

    private fun assertInstalled(band: FakeBand) {
        // The band must hold exactly the face's bytes. Bonding must be the first broadcast and
        // installation the last. There must be more than three progress values, in non-decreasing
        // order, and the failure message prints the list.
        assertArrayEquals(face, band.data.toByteArray())
        assertEquals("ACTION_BONDING_SUCCESSFUL", actions().first())
        assertEquals("ACTION_WATCH_FACE_INSTALLED", actions().last())
        val progress = broadcasts().filter { it.hasExtra("progress") }.map { it.getDoubleExtra("progress", -1.0) }
        assertTrue(progress.toString(), progress.size > 3 && progress == progress.sorted())
    }

    @Test
    fun band7FaceIsUploaded() {
        val band = install("MI_BAND_7", FakeBand("Xiaomi Smart Band 7 1A2B"))
        assertInstalled(band)
        // These are the first bytes of each command written to the firmware characteristic, in
        // order. The model 7 upload writes nothing to the status characteristic.
        assertEquals(listOf(-48, -46, -45, -43, -42), band.commands.map { it[0].toInt() })
        assertTrue(band.status.isEmpty())
    }

    @Test
    fun band6FaceIsUploadedAfterTheStatusWrite() {
        val band = install("MI_BAND_6", FakeBand("Mi Smart Band 6"))
        assertInstalled(band)
        // A model 6 upload writes exactly one status value; headersAndChecksum checks its content.
        assertEquals(1, band.status.size)
    }

    @Test
    fun refusedStartIsReportedAsCode4() {
        // FakeBand answers command -45 with status 71 instead of 1. The service must then report
        // error code 4 and send no data bytes.
        val band = install("MI_BAND_7", FakeBand("Xiaomi Smart Band 7", refusals = mapOf(-45 to 71)))
        val failed = broadcasts().last()
        assertEquals(BluetoothService.ACTION_WATCH_FACE_INSTALL_FAILED, failed.action)
        assertEquals(4, failed.getIntExtra("error_code", 0))
        assertEquals(0, band.data.size())
    }

    @Test
    fun stopCancelsTheUpload() {
        // With silentAfter 976 the band stops answering after the first chunk, so the upload
        // stalls mid-file.
        val band = FakeBand("Xiaomi Smart Band 7", silentAfter = 976)
        // Here install() waits until exactly 976 data bytes have arrived, not for a terminal
        // broadcast.
        install("MI_BAND_7", band) { band.data.size() == 976 }
        // The stop request is addressed to the app package, as the service's other broadcasts are.
        // The service must answer with ACTION_INSTALLATION_STOPPED and drop the GATT connection.
        app.sendBroadcast(Intent(BluetoothService.ACTION_STOP_INSTALLATION).setPackage(app.packageName))
        idle()
        assertEquals("ACTION_INSTALLATION_STOPPED", actions().last())
        assertFalse(shadowOf(band.gatt).isConnected)
        assertFalse("ACTION_WATCH_FACE_INSTALLED" in actions())
    }

    @Test
    fun headersAndChecksum() {
        // 0xCBF43926 is the standard CRC-32 check value for the ASCII text "123456789".
        assertEquals(0xCBF43926.toInt(), ByteArrayUtils.checksum("123456789".toByteArray()))
        // 2500 in little-endian order: -60 is 196 unsigned, and 196 + 9 × 256 = 2500.
        val length = byteArrayOf(-60, 9, 0, 0)
        val crc = ByteArrayUtils.intToBytes(ByteArrayUtils.checksum(face))
        // Rebuilding the int from bytes 0 to 3, each shifted left by 8 × its index, proves
        // intToBytes is little-endian.
        assertEquals(ByteArrayUtils.checksum(face), (0..3).sumOf { (crc[it].toInt() and 255) shl (8 * it) })
        // -46 8, length, CRC32, chunk size 976 and 0, all little-endian
        val common = byteArrayOf(-46, 8) + length + crc + byteArrayOf(-48, 3, 0)
        val band7 = install("MI_BAND_7", FakeBand("Xiaomi Smart Band 7"))
        // commands[1] is the header because commands[0] is -48 in the model 7 sequence. In common,
        // -48, 3 encodes 976 as 208 + 3 × 256. Model 7 adds one trailing -1.
        assertArrayEquals(common + byteArrayOf(-1), band7.commands[1])
        val band6 = install("MI_BAND_6", FakeBand("Mi Smart Band 6"))
        // The model 6 header instead appends 0, 1 and the length a second time.
        assertArrayEquals(common + byteArrayOf(0, 1) + length, band6.commands[1])
        // The single model 6 status write is 57, 0, the length, then bytes 18 to 21 of the face.
        assertArrayEquals(byteArrayOf(57, 0) + length + face.copyOfRange(18, 22), band6.status[0])
    }
}
