// Stand-in for the mobile ads service, which can't be had here: there is nothing to initialise.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, applicationId: String) {
    }
}
