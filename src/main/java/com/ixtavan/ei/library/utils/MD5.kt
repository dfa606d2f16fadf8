/*
 * MD5 digests of bytes, text and files, as raw bytes or lowercase hex; text is encoded as UTF-8,
 * and null text is hashed as empty text.
 */
package com.ixtavan.ei.library.utils

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object MD5 {

    @JvmStatic
    fun getMD5Bytes(data: ByteArray): ByteArray = MessageDigest.getInstance("MD5").digest(data)

    @JvmStatic
    fun getMD5Bytes(text: String): ByteArray = getMD5Bytes(text.toByteArray())

    /**
     * Two hex digits per byte, negative bytes included: -1 gives ff, so a 16-byte digest becomes
     * 32 characters.
     */
    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String = bytes.joinToString("") { String.format("%02x", it) }

    @JvmStatic
    fun getMD5(data: ByteArray): String = bytesToHex(getMD5Bytes(data))

    @JvmStatic
    fun getStringMD5(text: String?): String = getMD5((text ?: "").toByteArray())

    @JvmStatic
    fun getFileMD5(file: File): String? = try {
        val md = MessageDigest.getInstance("MD5")
        // The file is read in 8 KB chunks; any open or read error returns null.
        FileInputStream(file).use { input ->
            val buf = ByteArray(8192)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                md.update(buf, 0, n)
            }
        }
        bytesToHex(md.digest())
    } catch (e: Exception) {
        null
    }
}
