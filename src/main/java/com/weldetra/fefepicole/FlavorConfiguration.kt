/*
 * Activates the production configuration, passed unmodified through its builder, and is called
 * during application startup.
 */
package com.weldetra.fefepicole

import com.weldetra.fefepicole.fefepicolekit.utils.Configuration

class FlavorConfiguration {
    companion object {
        fun configure() {
            Configuration.Current.production
                    .buildUpon()
                    .build()
                    .activate()
        }
    }
}
