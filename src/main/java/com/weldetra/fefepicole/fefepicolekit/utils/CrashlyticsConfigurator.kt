/*
 * Sends every log event that reaches the logback root logger to Crashlytics.log as a formatted
 * line. configure attaches a pattern-encoded appender to the given LoggerContext.
 * configureDefaultContext does the same for the context behind SLF4J.
 */
package com.weldetra.fefepicole.fefepicolekit.utils

import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.AppenderBase
import ch.qos.logback.core.status.InfoStatus

import com.crashlytics.android.Crashlytics

import org.slf4j.Logger
import org.slf4j.LoggerFactory

object CrashlyticsConfigurator {

    fun configure(lc: LoggerContext) {
        val sm = lc.statusManager
        if (sm != null) {
            sm.add(InfoStatus("Setting up default configuration.", lc))
        }

        val appender = Appender()
        appender.context = lc
        appender.name = "crashlytics"

        val encoder = PatternLayoutEncoder()
        encoder.context = lc
        encoder.pattern = "%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg"
        // The encoder is started before the appender because starting it builds the layout that
        // Appender.start requires. Without it, the appender stays stopped and drops every event.
        encoder.start()

        appender.setEncoder(encoder)
        appender.start()

        var rootLogger = lc.getLogger(Logger.ROOT_LOGGER_NAME)
        rootLogger.addAppender(appender)
    }

    fun configureDefaultContext() {
        val context = LoggerFactory.getILoggerFactory()
        // Throws ClassCastException if the SLF4J binding is not logback.
        configure(context as LoggerContext)
    }

    private class Appender : AppenderBase<ILoggingEvent>() {
        private var encoder: PatternLayoutEncoder? = null
        override fun start() {
            // the encoder and its layout must be set before starting
            if (encoder == null || encoder!!.layout == null) {
                addError("No layout set for the appender named [$name].")
                return
            }

            super.start()
        }

        /**
         * Events that arrive while the appender is stopped are ignored. The pattern has no line
         * separator, so each call logs a single line.
         */
        override fun append(loggingEvent: ILoggingEvent) {
            if (!isStarted) {
                return
            }

            Crashlytics.log(encoder!!.layout.doLayout(loggingEvent))
        }

        fun setEncoder(encoder: PatternLayoutEncoder) {
            this.encoder = encoder
        }
    }
}
