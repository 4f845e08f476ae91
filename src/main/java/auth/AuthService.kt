package auth

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The band's stored encryption key, and which band it belongs to.
 */
class AuthService(val key: ByteArray, val targetSerial: String, val targetAddress: String) {
    companion object {
        /**
         * Encryption mode 2 of the SPP link: AES in CTR mode, so the output is as long as data and
         * encrypting and decrypting are the same operation. mode is the Cipher's (2 is
         * Cipher.DECRYPT_MODE).
         */
        fun process(mode: Int, key: ByteArray, iv: ByteArray, data: ByteArray): ByteArray =
            Cipher.getInstance("AES/CTR/NoPadding").run {
                // The key must be 16, 24 or 32 bytes and the IV 16 bytes (one AES block), or init
                // throws.
                init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
                doFinal(data)
            }
    }
}
