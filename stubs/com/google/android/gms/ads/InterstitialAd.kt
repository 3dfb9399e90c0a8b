// Stand-in for the ad service's interstitial, which can't be had here: loading succeeds at once and
// showing opens and closes the ad straight away.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(private val context: Context) {
    private var adUnitId: String? = null
    private var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setAdListener(adListener: AdListener) {
        this.adListener = adListener
    }

    fun loadAd(request: AdRequest) {
        isLoaded = true
        adListener?.onAdLoaded()
    }

    fun show() {
        isLoaded = false
        adListener?.onAdOpened()
        adListener?.onAdClosed()
    }
}
