/*
 * Shows a warning dialog as soon as the screen is created and moves on to the home screen only
 * when the user taps its positive button. onCreate sets the layout and then calls
 * showWarningAlert. The button's listener calls showHome, which starts HomeActivity through
 * HomeActivity.makeIntent.
 */
package com.weldetra.fefepicole.fefepicolekit.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity

import com.weldetra.fefepicolekit.R

import org.slf4j.LoggerFactory

class BootstrapActivity : AppCompatActivity() {

    companion object {
        private val logger = LoggerFactory.getLogger(HomeActivity::class.java)
        fun makeIntent(from: Context) = Intent(from, HomeActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bootstrap)
        showWarningAlert()
    }

    fun showWarningAlert() {
        AlertDialog.Builder(this)
                .setTitle(R.string.bootstrap_warning_title)
                .setMessage(R.string.boostrap_warning_message)
                .setPositiveButton(R.string.common_ok, object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Only the positive button leads on, so dismissing the dialog any other
                        // way leaves the user here. This activity is not finished, so pressing
                        // back from the home screen returns to it.
                        showHome()
                    }
                })
                .create()
                .show()
    }

    fun showHome() {
        startActivity(HomeActivity.makeIntent(this))
    }
}
