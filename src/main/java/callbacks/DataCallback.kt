package callbacks

import no.nordicsemi.android.ble.callback.DataReceivedCallback

/** The library's callback for notified values (onDataReceived). */
interface DataCallback : DataReceivedCallback
