package app.network

import android.content.Context
import android.util.Base64
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.io.File
import java.security.KeyStore
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * The device's installation id and the encrypted session file.
 */
class SessionStorage(context: Context) {
    val file: File = File(context.filesDir, "qa-session")

    /** A random id made on first use and kept for the life of the installation. */
    val installationId: String by lazy {
        val prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE)
        prefs.getString("installation_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("installation_id", it).apply()
        }
    }

    /**
     * Reads back the lines saved in the session file (two lines: Base64 IV, then the Base64
     * AES-GCM ciphertext); no file gives an empty list.
     */
    fun readSession(): List<String> = synchronized(this) {
        if (!file.exists()) return emptyList()
        val (iv, encrypted) = file.readLines().map { Base64.decode(it, Base64.NO_WRAP) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(128, iv))
        String(cipher.doFinal(encrypted), Charsets.UTF_8).split("\n").filter { it.isNotEmpty() }
    }

    /**
     * Encrypts the lines and swaps the session file through a temporary file; an empty list
     * removes the file. The same body is app.actions.ActionDispatcher id 0.
     */
    fun saveSession(lines: List<String>) {
        synchronized(this) {
            if (lines.isEmpty()) {
                file.delete()
            } else {
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher.init(Cipher.ENCRYPT_MODE, secretKey())
                val encrypted = cipher.doFinal(lines.joinToString("\n").toByteArray(Charsets.UTF_8))
                val tmp = File(file.parentFile, "qa-session.tmp")
                tmp.writeText(
                    Base64.encodeToString(cipher.iv, Base64.NO_WRAP) + "\n" + Base64.encodeToString(encrypted, Base64.NO_WRAP)
                )
                if (!tmp.renameTo(file)) {
                    throw IllegalStateException("Session storage unavailable")
                }
            }
        }
    }

    companion object {
        private const val KEY_ALIAS = "qa-session"

        /** The AES key for the session file, kept in the Android key store. */
        @JvmStatic
        fun secretKey(): SecretKey {
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            (keyStore.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            generator.init(
                KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build()
            )
            return generator.generateKey()
        }
    }
}
