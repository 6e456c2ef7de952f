// Stand-in for Firebase Remote Config (the config server cannot be reached here): the values come
// from a Java properties file named by the system property remote.config.file or the environment
// variable REMOTE_CONFIG_FILE; with neither, getString gives "" as with nothing fetched.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.util.Properties

class FirebaseRemoteConfig private constructor() {

    /**
     * True whenever the file has values, unlike the real call, which is false when nothing new
     * activates.
     */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(values().isNotEmpty())

    fun getString(key: String): String = values().getProperty(key, "")

    private fun values() = Properties().apply {
        val path = System.getProperty("remote.config.file") ?: System.getenv("REMOTE_CONFIG_FILE")
        path?.let { File(it) }?.takeIf { it.isFile }?.reader()?.use { load(it) }
    }

    companion object {
        private val instance = FirebaseRemoteConfig()

        fun getInstance() = instance
    }
}
