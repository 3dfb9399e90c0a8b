/*
 * Runs once at process start and sets up shared services in order: the crash-reporting context,
 * the build's configuration, Fabric with Crashlytics, the ads SDK, then Hawk storage.
 */
package com.weldetra.fefepicole

import android.app.Application

import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.MobileAds
import com.weldetra.fefepicole.fefepicolekit.utils.CrashlyticsConfigurator
import com.orhanobut.hawk.Hawk

import io.fabric.sdk.android.Fabric

class FefePicoleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        CrashlyticsConfigurator.configureDefaultContext()
        FlavorConfiguration.configure()
        Fabric.with(this, Crashlytics())
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")
        // Hawk must be built here before AdsManager reads or writes its keys.
        Hawk.init(this)
                .build()
    }
}
