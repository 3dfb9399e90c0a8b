/*
 * Holds app-wide settings. One Configuration, such as staging or production, is activated once.
 * After that, get returns it and a second activate throws.
 */
package com.weldetra.fefepicole.fefepicolekit.utils

class Configuration(val adsDebug: Boolean) {
    class Builder(config: Configuration) {
        private var adsDebug = config.adsDebug

        fun build() =
            Configuration(
                adsDebug = adsDebug
            )
    }

    companion object Current {

        private val appInstanceUUIDKey = "appInstanceUUIDKey"

        private var current: Configuration? = null

        var staging = Configuration(adsDebug = true)
        var production = Configuration(adsDebug = false)

        fun get() =
            Configuration.current ?: throw AssertionError("config not initialized")
    }

    fun activate() {
        Configuration.current?.let { throw AssertionError("Configuration already activated") }
        Configuration.current = this
    }

    /**
     * Builder copies adsDebug, so build gives a new, inactive Configuration with the same flag.
     */
    fun buildUpon() =
        Builder(this)
}
