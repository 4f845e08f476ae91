package miband.watchface

/**
 * Changing packetSize also changes the MTU that setupRequest asks for, which is packetSize + 3.
 */
object UploadSettings {
    /** Bytes per data packet: the 247-byte MTU the updaters ask for, less the 3-byte ATT header. */
    const val packetSize = 244
}
