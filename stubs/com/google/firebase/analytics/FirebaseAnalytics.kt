// Stand-in for Firebase Analytics (an analytics service, not served): writes each event with its
// parameters, and each user property, to the log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        val text = params?.keySet()?.joinToString { "$it=${params.get(it)}" } ?: ""
        Log.i(TAG, "event $name($text)")
    }

    fun setUserProperty(name: String, value: String?) {
        Log.i(TAG, "user property $name=$value")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        /**
         * The context is ignored here, while the real getInstance uses it to reach the app.
         */
        fun getInstance(context: Context) = instance
    }
}
