package spp

import com.elrorel.miband.proto.xiaomi.XiaomiProto

/**
 * Only builds the command; nothing here sends it.
 */
object MetadataService {
    /**
     * The command that pairs this app with the band of that serial number and Bluetooth address.
     */
    fun pairService(serial: String, address: String): XiaomiProto.Command =
        XiaomiProto.Command.newBuilder().setSerial(serial).setAddress(address).build()
}
