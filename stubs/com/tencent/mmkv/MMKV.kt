// Replacement for MMKV (served, but its native library does not load here): the same method names,
// handing on to Android's SharedPreferences, one file per MMKV id.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val id: String, private val mode: Int) {
    private val prefs: SharedPreferences get() = context.getSharedPreferences(id, mode)

    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)
    fun decodeString(key: String): String? = decodeString(key, null)
    fun decodeLong(key: String, defaultValue: Long) = prefs.getLong(key, defaultValue)
    fun decodeInt(key: String, defaultValue: Int) = prefs.getInt(key, defaultValue)
    fun decodeBool(key: String, defaultValue: Boolean) = prefs.getBoolean(key, defaultValue)

    fun encode(key: String, value: String?) = prefs.edit().putString(key, value).commit()
    fun encode(key: String, value: Long) = prefs.edit().putLong(key, value).commit()
    fun encode(key: String, value: Int) = prefs.edit().putInt(key, value).commit()
    fun encode(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).commit()

    fun clearAll() {
        prefs.edit().clear().commit()
    }

    companion object {
        private lateinit var context: Context

        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        fun defaultMMKV() = MMKV("mmkv.default", Context.MODE_PRIVATE)

        /**
         * The mode goes to getSharedPreferences as it is, while real MMKV reads it as its own
         * single-process or multi-process flag.
         */
        fun mmkvWithID(mmapID: String, mode: Int) = MMKV(mmapID, mode)
    }
}
