package miband.watchface

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import com.elrorel.miband.bluetooth.BluetoothService
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.Request
import watchfaces.WatchFaceFile

/** The Legacy* callbacks name the base of both updaters this way. */
typealias LegacyFirmwareUpdate = BandFirmwareUpdate

/**
 * Uploads a watch face over the band's firmware-update service. Subclasses name the band
 * (prepare), find their characteristics, and drive the exchange from onDeviceReady; the shared
 * notification handler (Band7DataCallback) reads and drives the members declared here.
 */
abstract class BandFirmwareUpdate(val service: BluetoothService) : BleManager(service) {

    /**
     * Callbacks about one upload; while listener is null, nobody is told.
     */
    interface Listener {
        fun onStarted()

        /** progress is a percentage, 0 to 100. */
        fun updateProgress(progress: Int)

        fun onComplete()
    }

    var listener: Listener? = null

    /** The name of the bonded band to connect to, set by prepare. */
    var deviceName: String = ""
        private set

    /**
     * Volatile, so a cancel made on one thread is seen by the thread handling replies.
     */
    @Volatile
    private var cancelled = false

    /** Set once the band accepted the face or an error was reported: nothing later is reported. */
    private var finished = false

    /**
     * These are var so the notification handler can change them while an upload runs.
     */
    abstract var chunkSize: Int
    abstract var totalProgress: Double
    abstract val watchFace: WatchFaceFile
    abstract val characteristicFirmware: BluetoothGattCharacteristic

    abstract fun prepare(face: WatchFaceFile, name: String)

    /**
     * Returns false when the band lacks them; isRequiredServiceSupported passes that on.
     */
    abstract fun findCharacteristics(gatt: BluetoothGatt): Boolean

    abstract fun sendHeader()

    abstract fun sendChunk(offset: Int)

    abstract fun writeCommand(characteristic: BluetoothGattCharacteristic?, data: ByteArray)

    /** A band without the service or its characteristics fails the connection (not supported). */
    override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean = findCharacteristics(gatt)

    /**
     * Code outside the class sets deviceName through this method, since the property's setter is
     * private.
     */
    fun setDeviceName(name: String) {
        deviceName = name
    }

    /** Asks for an MTU that carries a whole packet of UploadSettings.packetSize bytes. */
    fun setupRequest(): Request = requestMtu(UploadSettings.packetSize + 3)

    /**
     * log(priority, message) overrides BleManager's, so the library's messages and these share the
     * BandFirmwareUpdate tag.
     */
    fun log(message: String) = log(Log.INFO, message)

    override fun log(priority: Int, message: String) {
        Log.println(priority, "BandFirmwareUpdate", message)
    }

    fun reportError(code: Int) {
        // Only the first error is reported, and none is reported after a cancel or after the face
        // was accepted.
        if (finished || cancelled) return
        finished = true
        log("Upload failed with code $code")
        service.reportError(code)
    }

    fun isCancelled(): Boolean = cancelled

    /** Stops the upload: replies are ignored from now on and the link is dropped. */
    fun cancel() {
        // Set first, so anything that checks isCancelled during the teardown already sees it.
        cancelled = true
        cancelQueue()
        // cancelQueue drops the pending requests; the disconnect is enqueued after it so it is not
        // dropped with them.
        disconnect().enqueue()
    }

    fun finishUpload() {
        // From here on, reportError returns without reporting.
        finished = true
        log("Watch face accepted")
    }
}
