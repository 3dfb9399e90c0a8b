/*
 * Calls a listener on the main thread at a fixed rate until a duration has passed, then calls it
 * once more to signal the end. start cancels any running timer and restarts the clock. The timer
 * thread only checks elapsed time and posts to the main looper.
 */
package com.weldetra.fefepicole.fefepicolekit.utils

import android.os.Handler
import android.os.Looper

import java.lang.ref.WeakReference
import java.util.Date
import java.util.Timer
import kotlin.concurrent.scheduleAtFixedRate

import org.slf4j.LoggerFactory

data class Repeater(val interval: Long, val duringMs: Long, val listener: Listener) {

    companion object {
        private val logger = LoggerFactory.getLogger(Repeater::class.java)
    }

    interface Listener {
        fun onTimerTick()
        fun onTimerEnd()
    }

    private var repeater: Timer? = null
    private var listenerRef: WeakReference<Listener?> = WeakReference<Listener?>(listener)

    private var startDate: Date = Date()

    fun start() {
        stop()
        startDate = Date()
        // The first tick comes after 50 ms. The end fires once more than duringMs has passed since
        // start, so it may arrive up to one interval late.
        repeater = Timer(false).also { timer -> timer.scheduleAtFixedRate(
            50L,
            interval,
            {
                if (Date().time - startDate.time > duringMs) {
                    // Only this task's own timer: start() may already have replaced repeater.
                    timer.cancel()
                    Handler(Looper.getMainLooper()).post {
                        listenerRef.get()?.onTimerEnd()
                    }
                } else {
                    Handler(Looper.getMainLooper()).post {
                        listenerRef.get()?.onTimerTick()
                    }
                }
            }) }
    }

    fun stop() {
        repeater?.cancel();
        repeater?.purge();
        repeater = null
    }

}
