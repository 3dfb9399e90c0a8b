// Stand-in for Fabric, the crash-report service's start-up, which can't be had here: it starts nothing.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    fun with(context: Context, vararg kits: Any) {
    }
}
