/*
 * Wraps BasePrefs so that chosen keys are stored encrypted. A subclass picks the keys (or all of
 * them), the cipher argument and a log tag. Each typed put for such a key turns the value into
 * text, encrypts it and writes it under ENCRYPT_KEY_PREFIX plus the key. Typed gets decrypt and
 * parse that entry, falling back to a plain entry written before encryption. encryptOldData moves
 * plain values to prefixed names, and the shared isDataEncrypted flag decides whether reads and
 * writes lock on prefs to stay ordered against that move.
 */
package com.oplus.sos.utils

import android.content.Context
import com.oplus.sos.utils.LogUtil.logDebugTagged
import com.oplus.sos.utils.LogUtil.logErrorTagged
import satellite.AppContextHolder

abstract class EncryptDataPrefs(context: Context = AppContextHolder.appContext) : BasePrefs(context) {
    companion object {
        const val KEY_IS_DATA_ENCRYPTED = "is_data_encrypted"
        const val ENCRYPT_KEY_PREFIX = "encrypt_key_"
        /**
         * Shared by every instance of every subclass. It is read once when the companion is
         * initialised and changed only by setDataEncrypted. While it is false, writes, removals
         * and fallback reads of encrypted keys lock on prefs.
         */
        private var isDataEncrypted: Boolean = false

        init {
            isDataEncrypted = SosPrefs.getBoolean(KEY_IS_DATA_ENCRYPTED, false)
        }

        fun setDataEncrypted(encrypted: Boolean) {
            isDataEncrypted = encrypted
        }
    }

    /**
     * Subclasses define which logical keys are encrypted, whether every key is, and the first
     * argument handed to AES256Util.
     */
    abstract fun getKeysNeedEncryptSet(): Set<String>
    abstract fun isAllValueNeedEncrypt(): Boolean
    abstract fun getEncryptorDecryptor(): String

    abstract fun getLogTag(): String

    /**
     * 传入数据解密
     */
    private fun decryptData(data: String): String? {
        // Failures are logged and turned into null, so getString falls back to the plain entry or
        // the default instead of throwing.
        return runCatching {
            AES256Util.decrypt(getEncryptorDecryptor(), data)
        }.onFailure {
            logErrorTagged(getLogTag(), "data:${data} decrypt error, $it")
        }.getOrNull()
    }

    /**
     * 传入数据加密
     */
    private fun encryptData(data: String?): String? {
        return runCatching {
            AES256Util.encrypt(getEncryptorDecryptor(), data)
        }.onFailure {
            logErrorTagged(getLogTag(), "data encrypt error, $it")
        }.getOrNull()
    }


    /**
     * Takes the logical key without the prefix. It returns true for any key in all-values mode,
     * and otherwise only for keys in the set.
     */
    private fun isValueNeedEncrypt(key: String?): Boolean {
        return isAllValueNeedEncrypt() || getKeysNeedEncryptSet().contains(key)
    }

    /**
     * Locks only before migration is marked done, so a clear cannot interleave with encryptOldData
     * running under the same lock.
     */
    override fun clear() {
        if (isDataEncrypted) {
            super.clear()
        } else {
            synchronized(prefs) {
                super.clear()
            }
        }
    }

    /**
     * True if the key exists under either stored name, so a migrated and an unmigrated value are
     * both found.
     */
    override fun contains(key: String): Boolean {
        return super.contains(ENCRYPT_KEY_PREFIX + key) || super.contains(key)
    }

    /**
     * 遍历已存储的明文数据，并将需要加密的内容加密后重新存储
     */
    open fun encryptOldData() {
        // Reads the raw map once. The loops write through this class's putString, which encrypts,
        // but remove through super, because this.remove would delete the new prefixed entry
        // instead of the plain one.
        val allOldValue = super.getAll()
        if (isAllValueNeedEncrypt()) {
            for (key in allOldValue.keys) {
                // Prefixed names are skipped, so running the migration twice does not encrypt them
                // again.
                if (!key.startsWith(ENCRYPT_KEY_PREFIX)) {
                    // Writes the encrypted copy before removing the plain entry, and keeps the
                    // plain one when no copy was written, so the value always exists under one of
                    // the two names. Values become text through toString: a Float 12.5 is stored
                    // as "12.5" and parsed back by getFloat.
                    putString(key, allOldValue[key].toString())
                    if (super.contains(ENCRYPT_KEY_PREFIX + key)) super.remove(key)
                }
            }
        } else if (getKeysNeedEncryptSet().isNotEmpty()) {
            for (key in getKeysNeedEncryptSet()) {
                if (allOldValue.containsKey(key)) {
                    putString(key, allOldValue[key].toString())
                    if (super.contains(ENCRYPT_KEY_PREFIX + key)) super.remove(key)
                }
            }
        }
    }

    override fun getAll(): Map<String, String?> {
        val result = mutableMapOf<String, String?>()
        for (entry in super.getAll()) {
            val key = entry.key
            val value = entry.value
            // A prefixed entry is decrypted and returned under its logical key, so encrypt_key_pin
            // becomes pin; if decryption fails, its stored text is returned. Every value is turned
            // into a String or null.
            if (key.startsWith(ENCRYPT_KEY_PREFIX) && isValueNeedEncrypt(key.removePrefix(ENCRYPT_KEY_PREFIX))) {
                result[key.removePrefix(ENCRYPT_KEY_PREFIX)] =
                    decryptData(value.toString()) ?: value.toString()
            } else {
                result[key] = value?.toString()
            }
        }
        return result
    }

    override fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        // The encrypted path is taken only when a prefixed entry exists; otherwise the typed plain
        // read still returns values stored before migration.
        return if (isValueNeedEncrypt(key) && super.contains(ENCRYPT_KEY_PREFIX + key)) {
            getString(key, null)?.toBoolean() ?: defaultValue
        } else {
            super.getBoolean(key, defaultValue)
        }
    }

    override fun getBytes(key: String?): ByteArray? {
        return if (isValueNeedEncrypt(key) && super.contains(ENCRYPT_KEY_PREFIX + key)) {
            // Pairs with putBytes, which stores encrypted bytes as ISO-8859-1 text, one char per
            // byte, not Base64, so the two paths are not interchangeable.
            getString(key, null)?.toByteArray(Charsets.ISO_8859_1)
        } else {
            super.getBytes(key)
        }
    }

    override fun getFloat(key: String?, defaultValue: Float): Float {
        return if (isValueNeedEncrypt(key) && super.contains(ENCRYPT_KEY_PREFIX + key)) {
            getString(key, null)?.toFloat() ?: defaultValue
        } else {
            super.getFloat(key, defaultValue)
        }
    }

    override fun getInt(key: String?, defaultValue: Int): Int {
        return if (isValueNeedEncrypt(key) && super.contains(ENCRYPT_KEY_PREFIX + key)) {
            getString(key, null)?.toInt() ?: defaultValue
        } else {
            super.getInt(key, defaultValue)
        }
    }

    override fun getLong(key: String?, defaultValue: Long): Long {
        return if (isValueNeedEncrypt(key) && super.contains(ENCRYPT_KEY_PREFIX + key)) {
            getString(key, null)?.toLong() ?: defaultValue
        } else {
            super.getLong(key, defaultValue)
        }
    }

    /**
     * Maps a logical key to the name it is stored under: "pin" in the encrypted set becomes
     * "encrypt_key_pin", and other keys keep their name.
     */
    fun getPrefsKey(key: String): String {
        return if (isValueNeedEncrypt(key)) {
            ENCRYPT_KEY_PREFIX + key
        } else {
            key
        }
    }

    override fun getString(key: String?, defaultValue: String?): String? {
        if (!isValueNeedEncrypt(key)) {
            return super.getString(key, defaultValue)
        }
        // 1、优先从加密字段取值
        // 2、其次取非加密字段取值
        val encryptValue: String? = super.getString(ENCRYPT_KEY_PREFIX + key, null)
        var value: String? = null
        if (encryptValue != null) {
            value = decryptData(encryptValue)
        }
        if (value == null) {
            //取不到加密字段的值，取非加密字段的
            value = super.getString(key, null)
        }
        // The locked re-read runs only when nothing was found and migration is not marked done.
        // encryptOldData writes the prefixed entry before deleting the plain one, so a read
        // between those steps could miss both; waiting on the lock lets the migration finish
        // first.
        if (value != null || isDataEncrypted) {
            return value ?: defaultValue
        }
        // 加锁后再次读取加密字段
        synchronized(prefs) {
            value = super.getString(ENCRYPT_KEY_PREFIX + key, null)?.let { decryptData(it) }
        }
        return value ?: defaultValue
    }

    /**
     * 若已有数据，则加锁将需要加密的旧明文数据加密后重新存储
     */
    fun initSharedPreferencesFile() {
        // An empty file has nothing to migrate, so the method returns without taking the lock.
        val allOldValue = super.getAll()
        if (allOldValue.isEmpty()) {
            return
        }
        // Holding prefs keeps the writes, removals and fallback reads that lock on it while
        // isDataEncrypted is false from running mid-migration.
        synchronized(prefs) {
            encryptOldData()
        }
        logDebugTagged(getLogTag(), "initSharedPreferencesFile finish")
    }

    override fun putBoolean(key: String?, value: Boolean) {
        if (isValueNeedEncrypt(key)) {
            putString(key, value.toString())
        } else {
            super.putBoolean(key, value)
        }
    }

    override fun putBytes(key: String?, bytes: ByteArray?) {
        if (isValueNeedEncrypt(key)) {
            putString(key, bytes?.let { String(it, Charsets.ISO_8859_1) })
        } else {
            super.putBytes(key, bytes)
        }
    }

    override fun putFloat(key: String?, value: Float) {
        if (isValueNeedEncrypt(key)) {
            putString(key, value.toString())
        } else {
            super.putFloat(key, value)
        }
    }

    override fun putInt(key: String?, value: Int) {
        if (isValueNeedEncrypt(key)) {
            putString(key, value.toString())
        } else {
            super.putInt(key, value)
        }
    }

    override fun putLong(key: String?, value: Long) {
        if (isValueNeedEncrypt(key)) {
            putString(key, value.toString())
        } else {
            super.putLong(key, value)
        }
    }

    override fun putString(key: String?, value: String?) {
        if (isValueNeedEncrypt(key)) {
            // Only the prefixed name is written. An older plain entry under the same key stays,
            // but the reads here try the prefixed one first.
            val encryptedData = encryptData(value)
            if (isDataEncrypted) {
                super.putString(ENCRYPT_KEY_PREFIX + key, encryptedData)
            } else {
                synchronized(prefs) {
                    super.putString(ENCRYPT_KEY_PREFIX + key, encryptedData)
                }
            }
        } else {
            super.putString(key, value)
        }
    }

    override fun remove(key: String?) {
        // Removes the prefixed entry when it exists, and otherwise the plain name. For encrypted
        // keys before migration is marked done, that plain removal holds the lock.
        if (isValueNeedEncrypt(key) && super.contains(ENCRYPT_KEY_PREFIX + key)) {
            super.remove(ENCRYPT_KEY_PREFIX + key)
        } else {
            if (isValueNeedEncrypt(key) && !isDataEncrypted) {
                synchronized(prefs) {
                    super.remove(key)
                }
            } else {
                super.remove(key)
            }
        }
    }


}
