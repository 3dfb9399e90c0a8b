/*
 * Lets the user build a list of player names and start a game, and offers contact, Facebook,
 * rating and privacy links, logging each button action to Firebase Analytics. The names live in a
 * HomeAdater attached to the recycler view. The less and more buttons edit that list, and the go
 * button turns it into Players and a Game for FefePicoleActivity. onSaveInstanceState writes the
 * names into the bundle that onCreate reads back after the activity is recreated. The rating
 * library is configured in onCreate and asked to show its dialog on each onResume.
 */
package com.weldetra.fefepicole.fefepicolekit.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.google.firebase.analytics.FirebaseAnalytics
import com.weldetra.fefepicole.fefepicolekit.service.model.Game
import com.weldetra.fefepicole.fefepicolekit.service.model.Player
import com.weldetra.fefepicole.fefepicolekit.ui.game.FefePicoleActivity
import com.weldetra.fefepicolekit.R

import hotchemi.android.rate.AppRate

import kotlinx.android.synthetic.main.activity_home.*

import org.slf4j.LoggerFactory

class HomeActivity : AppCompatActivity() {

    companion object {
        private val logger = LoggerFactory.getLogger(HomeActivity::class.java)
        fun makeIntent(from: Context) = Intent(from, HomeActivity::class.java)
        private const val NAMES_EXTRA = "HomeActivity.NAMES_EXTRA"
        private val GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending"

    }
    /**
     * Stays null until onCreate assigns it, which is why the click handlers call it with a safe
     * call.
     */
    private var firebaseAnalytics : FirebaseAnalytics? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        setContentView(R.layout.activity_home)
        logger.debug("onCreate savedInstanceState ${savedInstanceState != null}")
        val bundle = savedInstanceState ?: intent.extras
        // A fresh start gets the adapter's default of three empty names. After recreation the
        // saved names are restored, so in the else branch bundle is always savedInstanceState.
        if (savedInstanceState == null) {
            recyclerView.adapter = HomeAdater()
        } else {
            val names = bundle.getStringArrayList(NAMES_EXTRA)
            recyclerView.adapter = HomeAdater(names)
        }
        setupRater()
        lessButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                recyclerView.adapter.let {
                    if (it is HomeAdater) {
                        it.removePlayer()
                        // Refreshes the less button after each removal, because the adapter stops
                        // removing once two names remain.
                        updateLessMoreState(it.itemCount)
                    }
                }
            }
        })
        moreButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                recyclerView.adapter.let {
                    if (it is HomeAdater) {
                        it.addPlayer()
                        // Scrolls to the new empty row so the user can type in it straight away.
                        recyclerView.scrollToPosition(it.itemCount - 1)
                        updateLessMoreState(it.itemCount)
                    }
                }
            }
        })
        goButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                firebaseAnalytics?.logEvent("launch_game",null)
                recyclerView.adapter.let {
                    if (it is HomeAdater) {
                        // Blank names become numbered placeholders using a 1-based index, so
                        // ["Ann", "", ""] gives Ann plus the unknown-name strings for 2 and 3.
                        val names = it.getNames().withIndex().map { (index,name) -> if (name.isEmpty()) getString(R.string.home_name_unknown,index+1) else name }
                        val players =  names.map { Player(name = it) }
                        // players.first() would throw on an empty list; the adapter's removal rule
                        // keeps at least two names.
                        val game = Game(players = players, firstPlayer = players.first())
                        startActivity(FefePicoleActivity.makeIntent(this@HomeActivity,game))
                    }
                }
            }
        })
        mailButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                firebaseAnalytics?.logEvent("menu_contact",null)
                sendMail()
            }
        })
        fbButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                firebaseAnalytics?.logEvent("menu_facebook",null)
                showFacebookPage()
            }
        })
        rateButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                firebaseAnalytics?.logEvent("menu_rate",null)
                val intent : Intent = createIntentForGooglePlay()
                startActivity(intent)
            }
        })
        privacyTextView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                firebaseAnalytics?.logEvent("menu_privacy",null)
                showPrivacyPolicy()
            }
        })

    }

    override fun onResume() {
        super.onResume()
        AppRate.showRateDialogIfMeetsConditions(this);

    }

    /**
     * Uses the Play Store listing link for this app's own package name, so the same code works for
     * any build.
     */
    private fun createIntentForGooglePlay() : Intent
    {
        val appPackageName : String = packageName // package name of the app 
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))
        // If the Play Store app is installed, the intent is pinned to it. Otherwise any app that
        // handles the https link, such as a browser, can open it.
        if (isPackageExists(GOOGLE_PLAY_PACKAGE_NAME))
        {
            intent.setPackage(GOOGLE_PLAY_PACKAGE_NAME)
        }
        
        return intent;
    }

    private fun isPackageExists(targetPackage : String) : Boolean
    {
        // Scans every installed application (flags 0) for an exact package name match.
        return packageManager.getInstalledApplications(0).any { it.packageName == targetPackage }
    }



    private fun sendMail() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@app.example"))
        try {
            // The chooser lets the user pick a mail app. If nothing can handle it, the catch shows
            // a toast instead of crashing.
            startActivity(Intent.createChooser(intent, "Contact us"))
        } catch (ex:android.content.ActivityNotFoundException) {
            Toast.makeText(this, R.string.no_email_client,
                    Toast.LENGTH_SHORT).show()
        }
    }

    private fun showFacebookPage() {
        val pageUrl = "https://www.facebook.com/" + "example.app.page"
        val pageId = "fb://page/" + "example.app.page"
        try {
            val fbInfo = this.packageManager.getPackageInfo("com.facebook.katana", 0)
            if (fbInfo.versionCode >= 3002850) { // newer versions of fb app
                val uri = Uri.parse("fb://facewebmodal/f?href=" + pageUrl);
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } else { // older
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(pageId)))
            }
        } catch ( e:PackageManager.NameNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)))
        } catch ( e: android.content.ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)))
        }
    }

    private fun showPrivacyPolicy() {
        try {
            startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.app.example/privacy-policy")), getString(R.string.common_choose_browser)))
        } catch (e: PackageManager.NameNotFoundException) {
            Toast.makeText(this, R.string.common_no_browser, Toast.LENGTH_LONG).show()
        } catch (e: android.content.ActivityNotFoundException) {
            Toast.makeText(this, R.string.common_no_browser, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * monitor records this launch. showRateDialogIfMeetsConditions in onResume shows the dialog
     * only once the install-day, launch-count and remind-interval thresholds set here are met.
     */
    private fun setupRater() {
        AppRate.with(this)
                .setInstallDays(2)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setDebug(false)
                .monitor()
    }

    /**
     * Matches the adapter's minimum of two names: a count of 3 enables the button at full opacity,
     * and a count of 2 disables it and dims it to 0.4.
     */
    private fun updateLessMoreState(namesCount : Int) {
        lessButton.isEnabled = namesCount > 2
        lessButton.alpha = if(namesCount > 2) 1.0f else 0.4f
    }



    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        recyclerView.adapter.let {
            if (it is HomeAdater) {
                // putStringArrayList needs an ArrayList, so the snapshot from getNames is copied
                // into one.
                outState?.putStringArrayList(NAMES_EXTRA, ArrayList(it.getNames()))
            }
        }
    }

}
