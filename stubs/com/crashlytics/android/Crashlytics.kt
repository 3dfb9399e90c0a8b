// Stand-in for the Crashlytics crash-report service, which can't be had here: log() writes to logcat.
package com.crashlytics.android

import android.util.Log

class Crashlytics {
    companion object {
        fun log(message: String) {
            Log.i("Crashlytics", message)
        }
    }
}
