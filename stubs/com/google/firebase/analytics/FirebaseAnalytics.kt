// Stand-in for the Firebase analytics service, which can't be had here: events go to logcat.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    companion object {
        private val instance = FirebaseAnalytics()
        fun getInstance(context: Context) = instance
    }

    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "$name $params")
    }
}
