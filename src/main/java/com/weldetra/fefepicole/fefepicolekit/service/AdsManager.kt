/*
 * Decides when an interstitial ad may be shown, using a last-shown time and a count of significant
 * events that are both stored in Hawk so they survive restarts. Callers record events with
 * addSignificant, ask shouldShowAds, and call reset after showing an ad, which restarts the timer
 * and clears the count. When the current Configuration has debug ads turned on, a test unit ID and
 * lower thresholds are used.
 */
package com.weldetra.fefepicole.fefepicolekit.service

import com.weldetra.fefepicole.fefepicolekit.utils.Configuration
import com.orhanobut.hawk.Hawk

import java.util.Date

import org.slf4j.LoggerFactory

class AdsManager {
    companion object {
        const val lastShownDateKey = "AdsManager.lastShownDateKey"
        const val significantEventCountKey = "AdsManager.significantEventCount"
        val interstitialID: String
            get() = if (Configuration.Current.get().adsDebug)
                "ca-app-pub-3940256099942544/1033173712" // test id
            else
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" // real id

        val significantEventCountLimit: Int
            get() = if (Configuration.Current.get().adsDebug)
                1
            else
                2

        val secondsUntilNextAds: Long
            get() = if (Configuration.Current.get().adsDebug)
                10
            else
                120

        private val logger = LoggerFactory.getLogger(AdsManager::class.java)
    }

    var lastShownDate: Date
        get() {
            // If no date is stored yet, the current time is stored, so the first ad still waits
            // the full delay instead of showing at once.
            if (!Hawk.contains(lastShownDateKey)) {
                lastShownDate = Date()
            }
            return Hawk.get(lastShownDateKey, Date())
        }
        set(value) {
            Hawk.put(lastShownDateKey, value)
        }

    var significantEventCount: Int
        get() = Hawk.get(significantEventCountKey, 0)
        set(value) {
            Hawk.put(significantEventCountKey, value)
        }

    fun addSignificant() {
        this.significantEventCount += 1
    }

    fun reset() {
        this.lastShownDate = Date()
        this.significantEventCount = 0
    }

    fun shouldShowAds(): Boolean {
        // Example without debug ads: if the ad was last shown at time t, the limit is t + 120000
        // ms, and showing also needs at least two events.
        val limitDate = Date(this.lastShownDate.time + (1000 * secondsUntilNextAds))
        val isNextDateReached = Date().after(limitDate)
        val isSignificantEventCountReached = this.significantEventCount >= significantEventCountLimit
        logger.debug("Date() ${Date()} - limit Date ${limitDate} isNextDateReached ${isNextDateReached}")
        logger.debug("significantEventCount ${this.significantEventCount} isSignificantEventCountReached ${isSignificantEventCountReached}")
        return isNextDateReached && isSignificantEventCountReached
    }
}
