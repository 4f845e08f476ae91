package com.elrorel.miband.bluetooth

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import androidx.core.content.ContextCompat
import auth.AuthService
import com.elrorel.miband.MiBandApp
import java.io.File
import java.util.UUID
import kotlin.concurrent.thread
import miband.watchface.Band6FirmwareUpdate
import miband.watchface.Band7FirmwareUpdate
import miband.watchface.BandFirmwareUpdate
import model.MiBandModel
import no.nordicsemi.android.ble.callback.FailCallback
import spp.DataTransferService
import watchfaces.Band6WatchFace
import watchfaces.Band7WatchFace
import watchfaces.WatchFaceFile

/**
 * Installs the watch face at "path": Band 6 and 7 through their updater, Band 8 and 9 over the SPP
 * link to "device_address". Progress and the outcome go out as broadcasts to this app only; a
 * failure carries the error code InstallActivity shows (1 Bluetooth off, 2 band not found or not
 * reachable, 3 no encryption key, 4 characteristics missing or face refused, 5 header refused,
 * 22 face file unreadable).
 */
@SuppressLint("MissingPermission")
class BluetoothService : Service(), BandFirmwareUpdate.Listener {

    companion object {
        const val ACTION_BONDING_SUCCESSFUL = "com.elrorel.miband.ACTION_BONDING_SUCCESSFUL"
        const val ACTION_WATCH_FACE_INSTALL_PROGRESS = "com.elrorel.miband.ACTION_WATCH_FACE_INSTALL_PROGRESS"
        const val ACTION_WATCH_FACE_INSTALLED = "com.elrorel.miband.ACTION_WATCH_FACE_INSTALLED"
        const val ACTION_WATCH_FACE_INSTALL_FAILED = "com.elrorel.miband.ACTION_WATCH_FACE_INSTALL_FAILED"
        const val ACTION_INSTALLATION_STOPPED = "com.elrorel.miband.ACTION_INSTALLATION_STOPPED"
        const val ACTION_STOP_INSTALLATION = "com.elrorel.miband.ACTION_STOP_INSTALLATION"

        /**
         * The standard Serial Port Profile UUID, which the RFCOMM connection uses to find the
         * band's SPP service.
         */
        val sppUuid: UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")
    }

    /**
     * Kept so the stop receiver can cancel the upload and onDestroy can close the updater and
     * socket.
     */
    private var updater: BandFirmwareUpdate? = null
    private var socket: BluetoothSocket? = null
    private var transfer: DataTransferService? = null

    /**
     * Cancels only an updater. An SPP transfer is not stopped here, though stopSelf leads to
     * onDestroy closing its socket.
     */
    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updater?.cancel()
            send(Intent(ACTION_INSTALLATION_STOPPED))
            stopSelf()
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Not exported, so only this app's broadcasts, as send makes them, can stop an install.
        ContextCompat.registerReceiver(
            this, stopReceiver, IntentFilter(ACTION_STOP_INSTALLATION), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val adapter = getSystemService(BluetoothManager::class.java)?.adapter
        val path = intent?.getStringExtra("path")
        // A missing Bluetooth service and a disabled adapter both report 1.
        if (adapter == null || !adapter.isEnabled) {
            reportError(1)
        } else when (MiBandApp.bandModel(this)) {
            MiBandModel.MI_BAND_6 -> upload(adapter, Band6FirmwareUpdate(this), path, ::Band6WatchFace)
            MiBandModel.MI_BAND_7 -> upload(adapter, Band7FirmwareUpdate(this), path, ::Band7WatchFace)
            MiBandModel.MI_BAND_8, MiBandModel.MI_BAND_9 -> openLink(adapter, intent?.getStringExtra("device_address"))
            else -> reportError(0)
        }
        // Not sticky, so if the process dies the install is not restarted with a null intent.
        return START_NOT_STICKY
    }

    private fun upload(adapter: BluetoothAdapter, updater: BandFirmwareUpdate, path: String?, face: (ByteArray) -> WatchFaceFile) {
        val bytes = try {
            // A null path throws inside the try, so it also reports 22.
            File(path!!).readBytes()
        } catch (e: Exception) {
            return reportError(22)
        }
        // Only the file name, not the whole path, goes to the updater. The face is prepared before
        // the band lookup.
        updater.prepare(face(bytes), File(path).name)
        // Takes the first bonded device whose name contains the updater's deviceName; devices
        // without a name never match.
        val device = adapter.bondedDevices.find { it.name?.contains(updater.deviceName) == true }
            ?: return reportError(2)
        // Stored before connecting, so a stop broadcast that arrives during connect can cancel it.
        this.updater = updater
        updater.listener = this
        // REASON_DEVICE_NOT_SUPPORTED reports 4 (characteristics missing); every other failure
        // reports 2.
        updater.connect(device)
            .fail { _, status -> reportError(if (status == FailCallback.REASON_DEVICE_NOT_SUPPORTED) 4 else 2) }
            .enqueue()
    }

    /** Opens the SPP link and hands it to DataTransferService with the stored encryption key. */
    private fun openLink(adapter: BluetoothAdapter, address: String?) {
        // No stored key reports 3 before any Bluetooth work. The key is stored as hex.
        val key = getSharedPreferences("com.elrorel.miband.encryption", MODE_PRIVATE)
            .getString("encryption_key", null) ?: return reportError(3)
        // A null address reports 2.
        val device = adapter.getRemoteDevice(address ?: return reportError(2))
        // connect() blocks, so it runs off the main thread; send and reportError are then called
        // from that thread.
        thread {
            try {
                val link = device.createRfcommSocketToServiceRecord(sppUuid)
                // Stored before connect, so onDestroy can close a socket that is still connecting,
                // which makes connect throw.
                socket = link
                link.connect()
                // The band's serial number is not known to the app: the key file holds only the key.
                transfer = DataTransferService(link, AuthService(key.hexToByteArray(), "", address))
                send(Intent(ACTION_BONDING_SUCCESSFUL))
            } catch (e: Exception) {
                reportError(2)
            }
        }
    }

    override fun onStarted() = send(Intent(ACTION_BONDING_SUCCESSFUL))

    /**
     * Sent as a Double fraction: 45 becomes 0.45.
     */
    override fun updateProgress(progress: Int) =
        send(Intent(ACTION_WATCH_FACE_INSTALL_PROGRESS).putExtra("progress", progress / 100.0))

    override fun onComplete() {
        send(Intent(ACTION_WATCH_FACE_INSTALLED))
        stopSelf()
    }

    /**
     * Every error also stops the service, and onDestroy then closes the updater and the socket.
     */
    fun reportError(code: Int) {
        send(Intent(ACTION_WATCH_FACE_INSTALL_FAILED).putExtra("error_code", code))
        stopSelf()
    }

    /**
     * Limited to this app's package, so no other app receives install progress or errors.
     */
    private fun send(intent: Intent) = sendBroadcast(intent.setPackage(packageName))

    override fun onDestroy() {
        // Unregistered first, so no stop request arrives while the updater and socket are closing.
        unregisterReceiver(stopReceiver)
        updater?.close()
        socket?.close()
        super.onDestroy()
    }
}
