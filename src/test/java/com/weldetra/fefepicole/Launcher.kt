package com.weldetra.fefepicole

import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.weldetra.fefepicole.fefepicolekit.ui.BootstrapActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start: Robolectric, the host, creates the manifest's application and launches
 * BootstrapActivity; this prints what the screen shows. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        Robolectric.buildActivity(BootstrapActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        println(dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text)
        println(dialog.findViewById<TextView>(android.R.id.message)!!.text)
    }
}
