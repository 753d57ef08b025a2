/*
 * Configures the inherited EncryptDataPrefs store, with the file name, the keys to encrypt and the
 * encryptor name all coming from the overrides. The one-argument getters fix the defaults, so
 * missing keys read as false, an empty string, 0 or 0F.
 */
package com.brivitor.sdk.utils

import android.content.Context
import com.oplus.sos.utils.EncryptDataPrefs

object PreferencesHelper : EncryptDataPrefs() {

    private var sharedPreferencesName: String = "brivitor_config"

    override fun getSharedPreferencesName(): String = sharedPreferencesName

    override fun isAllValueNeedEncrypt(): Boolean = false

    /**
     * Only these two keys are listed for encryption, since isAllValueNeedEncrypt returns false.
     */
    override fun getKeysNeedEncryptSet(): Set<String> = setOf("latitude", "longitude")

    override fun getEncryptorDecryptor(): String = "earth_quake_encryptor_decryptor"

    override fun getLogTag(): String = "PreferencesHelper"

    fun getBoolean(key: String): Boolean {
        return super.getBoolean(key, false)
    }

    fun getString(key: String): String {
        return super.getString(key, "") ?: ""
    }

    /**
     * 读取结果为 null 时返回空字符串
     */
    override fun getString(key: String?, defValue: String?): String {
        return super.getString(key, defValue) ?: ""
    }

    fun getInt(key: String): Int {
        return super.getInt(key, 0)
    }

    fun getLong(key: String): Long {
        return super.getLong(key, 0)
    }

    fun getFloat(key: String): Float {
        return super.getFloat(key, 0F)
    }

    /**
     * Only sets the file name. The default is already brivitor_config.
     */
    fun init(context: Context) {
        init(context, "brivitor_config")
    }

    /**
     * The context argument is not used; only the stored name changes, and getSharedPreferencesName
     * returns whatever name is stored at the moment it is called.
     */
    fun init(context: Context, name: String) {
        this.sharedPreferencesName = name
    }
}
