/*
 * Drives the app's screens under Robolectric, from the start screen through the home screen to the
 * game screen, and checks what each click shows, starts or stores. Activities are built with
 * Robolectric controllers, and settle() runs the main looper's queued work after each click so
 * that dialogs and started activities are in place before the asserts. Game tests hand a prepared
 * Game to the game screen through its intent, lock board cards to force a win or a loss, and read
 * the thrown dice back from their image resources. Static state that a real run would lose with
 * its process is cleared after each test.
 */
package com.weldetra.fefepicole

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import com.weldetra.fefepicole.fefepicolekit.service.AdsManager
import com.weldetra.fefepicole.fefepicolekit.service.model.Card
import com.weldetra.fefepicole.fefepicolekit.service.model.DiceProvider
import com.weldetra.fefepicole.fefepicolekit.service.model.Game
import com.weldetra.fefepicole.fefepicolekit.service.model.Player
import com.weldetra.fefepicole.fefepicolekit.ui.BootstrapActivity
import com.weldetra.fefepicole.fefepicolekit.ui.HomeActivity
import com.weldetra.fefepicole.fefepicolekit.ui.HomeAdater
import com.weldetra.fefepicole.fefepicolekit.ui.game.FefePicoleActivity
import com.weldetra.fefepicole.fefepicolekit.ui.game.GameDialogFragment
import com.weldetra.fefepicole.fefepicolekit.utils.Configuration
import com.weldetra.fefepicolekit.R
import hotchemi.android.rate.AppRate
import kotlinx.android.synthetic.main.activity_fefepicole.*
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.view_holder_player_item.view.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.slf4j.LoggerFactory
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * A getter, so each use reads the application Robolectric built for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A device gives every run a new process; Robolectric keeps these statics within one JVM. */
    @After
    fun forgetProcessState() {
        // Reflection sets both static fields to null so the next test's first use starts as in a
        // new process; the field names must match those in Configuration and AppRate.
        Configuration::class.java.getDeclaredField("current").apply { isAccessible = true }.set(null, null)
        AppRate::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    // 1. Start
    @Test
    fun startSetsUpTheAppShowsTheWarningAndItsOkOpensHome() {
        val activity = Robolectric.buildActivity(BootstrapActivity::class.java).setup().get()
        // Starting the first screen is enough to activate a configuration with ads debug off and
        // to build the Hawk store.
        assertFalse(Configuration.get().adsDebug)
        assertTrue(Hawk.isBuilt())
        LoggerFactory.getLogger("start").info("hello")
        // An SLF4J log line must reach the Crashlytics tag as "logger name - message", so the
        // logger binding forwards to it.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").any { it.msg.endsWith("start - hello") })
        val dialog = latestAlert()
        assertEquals(app.getString(R.string.bootstrap_warning_title), dialog.title())
        assertEquals(app.getString(R.string.boostrap_warning_message), dialog.message())
        // The positive button only takes effect once the looper has idled, which is why settle()
        // follows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // nextStartedActivity reads the intent that Robolectric recorded, so no home screen is
        // actually run.
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    // 2. Home names
    @Test
    fun homeNamesAreNumberedStayBetweenTwoAndMoreAndSurviveRecreation() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        assertEquals(listOf("Player 1", "Player 2", "Player 3"), nameFields(home).map { it.hint.toString() })
        nameFields(home)[1].setText("Zoe")
        // The typed name at position 1 must survive the field count changes and the recreation
        // below.
        home.moreButton.performClick()
        settle()
        assertEquals(4, nameFields(home).size)
        assertTrue(home.lessButton.isEnabled)
        // Three clicks from four fields leave two, so the third click is refused at the floor of
        // two, and the button is then disabled and faded to alpha 0.4.
        repeat(3) { home.lessButton.performClick(); settle() }
        assertEquals(2, nameFields(home).size)
        assertFalse(home.lessButton.isEnabled)
        assertEquals(0.4f, home.lessButton.alpha)
        controller.recreate()
        // Recreation rebuilds the activity from saved state; the adapter gives back one entry per
        // field, with an untouched field as "".
        assertEquals(listOf("", "Zoe"), (controller.get().recyclerView.adapter as HomeAdater).getNames())
    }

    // 3. Home Go
    @Test
    fun goStartsTheGameWithOnePlayerPerFieldTheFirstOneCurrent() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        nameFields(home)[0].setText("Ann")
        home.goButton.performClick()
        val activity = startGame(shadowOf(home).nextStartedActivity).get()
        // Empty fields fall back to their hint names, and only the first row shows the dice marker
        // of the current player.
        assertEquals(listOf("Ann", "Player 2", "Player 3"), rows(activity).map { it.text(R.id.nameTextView) })
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), rows(activity).map { it.findViewById<View>(R.id.dicesImageView).visibility })
    }

    // 4. Home menu
    @Test
    fun homeMenuOpensMailFacebookStoreAndPrivacyOrSaysThereIsNoApp() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val shadow = shadowOf(home)
        home.mailButton.performClick()
        // The mail button starts an intent that carries the mail intent in EXTRA_INTENT, the way a
        // chooser does.
        val mail = shadow.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", mail.type)
        assertEquals(listOf("contact@app.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        home.fbButton.performClick()
        assertEquals("https://www.facebook.com/example.app.page", shadow.nextStartedActivity.dataString)
        home.rateButton.performClick()
        val store = shadow.nextStartedActivity
        assertEquals("https://play.google.com/store/apps/details?id=com.weldetra.fefepicolekit", store.dataString)
        // With no store app installed, the store page opens as a plain web intent with no target
        // package.
        assertNull(store.`package`)
        home.privacyTextView.performClick()
        assertEquals("http://blog.app.example/privacy-policy",
                shadow.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)

        // Installing the Facebook app package switches its button to the app's own fb scheme, and
        // installing the store package makes the rate intent target that package.
        install("com.facebook.katana", 4_000_000)
        install("com.android.vending", 1)
        home.fbButton.performClick()
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/example.app.page", shadow.nextStartedActivity.dataString)
        home.rateButton.performClick()
        assertEquals("com.android.vending", shadow.nextStartedActivity.`package`)

        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
        // screen must fall back to its no-app toasts.
        shadowOf(app).checkActivities(true)
        home.mailButton.performClick()
        assertEquals(app.getString(R.string.no_email_client), ShadowToast.getTextOfLatestToast())
        home.privacyTextView.performClick()
        assertEquals(app.getString(R.string.common_no_browser), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rateReminderIsCountedOnCreateAndShownOnResumeOnceDue() {
        // The first launch only counts one launch in the rate library's preferences and shows no
        // dialog.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
        val prefs = app.getSharedPreferences("android_rate_pref_file", 0)
        assertEquals(1, prefs.getInt("android_rate_launch_times", 0))
        // With the install date moved three days back and two launches stored, the next launch is
        // due, so its setup counts it and shows the reminder.
        prefs.edit().putLong("android_rate_install_date", Date().time - 3 * 86_400_000L).putInt("android_rate_launch_times", 2).commit()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(hotchemi.android.rate.R.string.rate_dialog_message), shadowOf(dialog).message)
    }

    // 5. Game round
    @Test
    fun roundLetsTwoCardsBeSelectedMakesAWrongSumDrinkAndARightSumPassTheTurn() {
        val (ann, bob) = players("Ann", "Bob")
        val game = Game(players = listOf(ann, bob), firstPlayer = ann)
        val activity = startGame(game).get()
        // Before the dice are thrown, a card click selects nothing.
        clickCards(activity, 0)
        assertTrue(game.board.getSelectedCards().isEmpty())

        val total = throwDices(activity)
        assertEquals(View.GONE, activity.throwButton.visibility)
        // A third selection is refused, and clicking position 1 again deselects it, which leaves
        // only the card "1" selected.
        clickCards(activity, 0, 1, 2, 1)
        assertEquals(listOf("1"), game.board.getSelectedCards().map { it.number })
        // Cards here have value position + 1, so adding the card worth wrong to "1" never hits the
        // total: a total of 4 gives 1 + 2 = 3, and any other total gives 1 + 3 = 4.
        val wrong = if (total == 4) 2 else 3
        clickCards(activity, wrong - 1)
        activity.validateButton.performClick()
        settle()
        val mistake = gameDialog(activity)
        assertEquals(app.getString(R.string.game_mistake_title), mistake.text(R.id.titleTextView))
        // The content text holding the drink count is read only after validation, and the count
        // asserted below lies between 1 and 5.
        mistake.findViewById<Button>(R.id.validateButton).performClick()
        settle()
        assertEquals(app.getString(R.string.game_mistake_description_two_cards, "1", "$wrong", "$total", ann.numberOfDrinks),
                mistake.text(R.id.contentTextView))
        assertTrue(ann.numberOfDrinks in 1..5)
        assertTrue(game.board.getSelectedCards().isEmpty())
        // Validating with nothing selected asks for a selection instead of judging a sum.
        activity.validateButton.performClick()
        assertEquals(app.getString(R.string.fefepicole_select_title_title), latestAlert().title())

        clickCards(activity, 0)
        activity.validateButton.performClick()
        settle()
        // The mistake dialog's other button opens the store page and also clears the selection.
        gameDialog(activity).findViewById<Button>(R.id.otherButton).performClick()
        assertTrue(game.board.getSelectedCards().isEmpty())
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("https://play.google.com/store/apps/details"))

        // For example, a total of 11 picks positions 1 and 8, the cards worth 2 and 9.
        val picks = picksFor(total)
        clickCards(activity, *picks)
        activity.validateButton.performClick()
        settle()
        assertEquals(picks.map { "${it + 1}" }, game.board.getLockedCards().map { it.number })
        assertEquals(bob, game.getCurrentPlayer())
        assertEquals(View.VISIBLE, activity.throwButton.visibility)
        // A right sum locks the picked cards, passes the turn and resets the left die to the
        // question-mark image.
        assertEquals(R.drawable.dice_question_mark_225x225, shadowOf(activity.leftDiceImageView.drawable).createdFromResId)
    }

    @Test
    fun clearingTheBoardWinsTheRoundAndTheOthersDrink() {
        val (ann, bob, cid) = players("Ann", "Bob", "Cid")
        val game = Game(players = listOf(ann, bob, cid), firstPlayer = ann)
        val activity = startGame(game).get()
        val picks = picksFor(throwDices(activity))
        // With every card but the picks locked, the right pick clears the board, and that counts
        // as a win.
        game.board.cards.filterIndexed { index, _ -> index !in picks }.forEach { it.state = Card.State.Locked }
        clickCards(activity, *picks)
        activity.validateButton.performClick()
        settle()
        val win = gameDialog(activity)
        assertEquals(app.getString(R.string.game_win_title), win.text(R.id.titleTextView))
        win.findViewById<Button>(R.id.validateButton).performClick()
        // The winner drinks nothing and every other player gets the same roll of 1 to 5. The board
        // comes back with all 9 cards visible, and the turn passes.
        assertEquals(0, ann.numberOfDrinks)
        assertTrue(bob.numberOfDrinks in 1..5)
        assertEquals(bob.numberOfDrinks, cid.numberOfDrinks)
        assertEquals(9, game.board.getVisibleCards().size)
        assertEquals(bob, game.getCurrentPlayer())
        // A new AdsManager reads back 1, so the round count is kept beyond the instance that
        // counted it.
        assertEquals(1, AdsManager().significantEventCount)
    }

    @Test
    fun gameDialogTextsNameTheCardsTheTargetTheSumsLeftAndTheDrinks() {
        val activity = startGame(newGame("Ann")).get()
        val cards = listOf(2, 3, 9).map { Card(number = "$it", value = it) }
        // With cards 2, 3 and 9 the loss text lists the reachable sums: the single cards 2, 3 and
        // 9 and the pairs 5, 11 and 12, in ascending order.
        val expected = mapOf(
                GameDialogFragment.Mode.loose(cards, "7") to app.getString(R.string.game_loose_description, "7", "2, 3, 5, 9, 11, 12", 4),
                GameDialogFragment.Mode.mistake(cards.take(1), "7") to app.getString(R.string.game_mistake_description_one_card, "2", "7", 4),
                GameDialogFragment.Mode.mistake(listOf(), "7") to app.getString(R.string.game_mistake_description_no_card, "7", 4))
        expected.forEach { (mode, text) ->
            GameDialogFragment.newInstance(4, mode).show(activity.supportFragmentManager, "GameDialogFragment")
            settle()
            val dialog = gameDialog(activity)
            assertEquals(text, dialog.text(R.id.contentTextView))
            // Only the mistake mode shows the other button.
            assertEquals(mode is GameDialogFragment.Mode.mistake, dialog.findViewById<View>(R.id.otherButton).visibility == View.VISIBLE)
            (activity.supportFragmentManager.findFragmentByTag("GameDialogFragment") as GameDialogFragment).dismiss()
            settle()
        }
    }

    // 6. Players table, through a lost round
    @Test
    fun playersTableRanksByDrinksHighlightsTheCurrentPlayerAndRefreshes() {
        val (ann, bob, cid) = players("Ann", "Bob", "Cid")
        // Drinks set before the start fix the ranking by fewest drinks: 0, 1, then 3. The current
        // player's row is therefore last, with the only visible dice marker.
        ann.drinks.add(3)
        cid.drinks.add(1)
        val game = Game(players = listOf(ann, bob, cid), firstPlayer = ann)
        // Only the card worth 1 stays visible, and no dice total from 2 to 12 can be made from it,
        // so the throw below must be a loss.
        game.board.cards.drop(1).forEach { it.state = Card.State.Locked }
        val activity = startGame(game).get()
        assertEquals(listOf("1", "2", "3"), rows(activity).map { it.text(R.id.rankTextView) })
        assertEquals(listOf("Bob", "Cid", "Ann"), rows(activity).map { it.text(R.id.nameTextView) })
        assertEquals(listOf("0 gulps", "1 gulps", "3 gulps"), rows(activity).map { it.text(R.id.gulpTextView) })
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), rows(activity).map { it.findViewById<View>(R.id.dicesImageView).visibility })

        val total = throwDices(activity)
        // The loss dialog is not shown at once; two seconds of looper time bring it.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("GameDialogFragment") == null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val loose = gameDialog(activity)
        loose.findViewById<Button>(R.id.validateButton).performClick()
        settle()
        // The loss adds a roll of 1 to 5 to the 3 drinks already held, and the text shows only the
        // added part, with an empty list of sums left.
        assertTrue(ann.numberOfDrinks in 4..8)
        assertEquals(app.getString(R.string.game_loose_description, "$total", "", ann.numberOfDrinks - 3), loose.text(R.id.contentTextView))
        assertEquals(9, game.board.getVisibleCards().size)
        assertEquals(listOf("Bob", "Cid", "Ann"), rows(activity).map { it.text(R.id.nameTextView) })
        assertEquals("${ann.numberOfDrinks} gulps", rows(activity)[2].text(R.id.gulpTextView))
        // The board resets and the marker moves to the first row, the player who follows the loser
        // in turn order.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), rows(activity).map { it.findViewById<View>(R.id.dicesImageView).visibility })
        assertEquals(1, AdsManager().significantEventCount)
    }

    @Test
    fun aLossWaitingThroughARecreationOrTheBackgroundComesOnceTheScreenIsBack() {
        // A factory, so the rotation case and the background case each get their own game that
        // cannot be won.
        val unmatched = { newGame("Ann", "Bob").apply { board.cards.drop(1).forEach { it.state = Card.State.Locked } } }
        val rotated = startGame(unmatched())
        throwDices(rotated.get())
        // A recreation while the loss is pending must still bring the dialog, this time on the new
        // activity.
        rotated.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        gameDialog(rotated.get())

        val backgrounded = startGame(unmatched())
        // The screen is paused, stopped and its state saved while the dice roll, so the pending
        // loss dialog has to wait.
        throwDices(backgrounded.get()) { backgrounded.pause().stop().saveInstanceState(Bundle()) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // After 3 seconds in the background no dialog has been added.
        assertNull(backgrounded.get().supportFragmentManager.findFragmentByTag("GameDialogFragment"))
        // Once the screen is restarted and resumed, the held-back dialog appears within 2 seconds.
        backgrounded.restart().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        gameDialog(backgrounded.get())
    }

    // 7. Help and leaving
    @Test
    fun helpShowsByItselfOnTheFirstGameOnlyAndLeavingNeedsAYes() {
        startGame(newGame("Ann", "Bob"))
        val help = app.getString(R.string.fefepicole_help_title)
        assertEquals(help, latestAlert().title())
        val activity = startGame(newGame("Ann", "Bob")).get()
        // The shown-dialog list covers the whole test, so a count of 1 means the second game added
        // no help dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        activity.helpButton.performClick()
        assertEquals(help, latestAlert().title())
        activity.homeButton.performClick()
        assertEquals(app.getString(R.string.fefepicole_confirm_home_title), latestAlert().title())
        // Answering no keeps the game running; the back button then asks again, and yes finishes
        // the activity.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(activity.isFinishing)
    }

    // 8. Ads
    @Test
    fun anAdShowsAfterARoundOnceBothGatesPassAndItsOpeningResetsTheCounters() {
        val ads = AdsManager()
        // 200 seconds is past the cooldown that 121 seconds already clears below, and the lost
        // round raises the count from 1 to 2.
        ads.lastShownDate = Date(Date().time - 200_000)
        ads.significantEventCount = 1
        val activity = startGame(newGame("Ann").apply { board.cards.drop(1).forEach { it.state = Card.State.Locked } }).get()
        throwDices(activity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        gameDialog(activity).findViewById<Button>(R.id.validateButton).performClick()
        // Opening the ad resets the round count to 0 and sets the last-shown date to now.
        assertEquals(0, ads.significantEventCount)
        assertTrue(Date().time - ads.lastShownDate.time < 10_000)
        // Analytics events come in the order load, show, open, close, and then a new load, so the
        // next ad is ready after one closes.
        assertEquals(listOf("ads_loaded", "ads_show", "ads_opened", "ads_closed", "ads_loaded"),
                ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg.substringBefore(' ') }.filter { it.startsWith("ads_") })
    }

    @Test
    fun adsManagerNeedsBothTheRoundCountAndTheCooldown() {
        val ads = AdsManager()
        ads.addSignificant()
        ads.addSignificant()
        // A fresh install starts the cooldown now.
        assertFalse(ads.shouldShowAds())
        // Both gates open: two rounds counted and the last ad 121 seconds ago.
        ads.lastShownDate = Date(Date().time - 121_000)
        assertTrue(ads.shouldShowAds())
        // One round is not enough, even with the cooldown over.
        ads.significantEventCount = 1
        assertFalse(ads.shouldShowAds())
    }

    // 9. Recreation
    @Test
    fun recreationKeepsTheGameDiceAndStateAndGivesTheOpenDialogItsListenerBack() {
        val game = newGame("Ann", "Bob")
        val controller = startGame(game)
        val total = throwDices(controller.get())
        // The dice images are recorded here so they can be compared after the recreation.
        val dice = listOf(controller.get().leftDiceImageView, controller.get().rightDiceImageView).map { shadowOf(it.drawable).createdFromResId }
        // Mistakes again while the dialog shows 1 gulp, the count the activity starts from.
        do {
            // The card worth 1 alone can never match a dice total of 2 or more, so every pass of
            // the loop is a mistake.
            clickCards(controller.get(), 0)
            controller.get().validateButton.performClick()
            settle()
            val showsOne = gameDialog(controller.get()).text(R.id.contentTextView) ==
                    app.getString(R.string.game_mistake_description_one_card, "1", "$total", 1)
            if (showsOne) gameDialog(controller.get()).findViewById<Button>(R.id.validateButton).performClick()
        } while (showsOne)
        // Drinks are cleared so that, after the restored dialog is validated, the player's count
        // equals exactly what that dialog showed. This proves the dialog's listener was
        // reattached.
        game.players[0].drinks.clear()
        controller.recreate()
        settle()
        val activity = controller.get()
        assertEquals(dice, listOf(activity.leftDiceImageView, activity.rightDiceImageView).map { shadowOf(it.drawable).createdFromResId })
        assertEquals(View.GONE, activity.throwButton.visibility)
        // The text is read before the click, because validating applies the drinks.
        val shown = gameDialog(activity).text(R.id.contentTextView)
        gameDialog(activity).findViewById<Button>(R.id.validateButton).performClick()
        assertEquals(app.getString(R.string.game_mistake_description_one_card, "1", "$total", game.players[0].numberOfDrinks), shown)
        assertEquals(View.VISIBLE, activity.validateButton.visibility)
    }

    @Test
    fun configurationIsActivatedOnceAndNeededBeforeUse() {
        assertFalse(Configuration.get().adsDebug)
        // A second activation fails, and after the static state is cleared, get() with no
        // activation fails as well.
        assertThrows(AssertionError::class.java) { Configuration.staging.activate() }
        forgetProcessState()
        assertThrows(AssertionError::class.java) { Configuration.get() }
    }

    @Test
    fun gameAndPlayersSurviveAParcelBackAtTheFirstPlayer() {
        val game = newGame("Ann", "Bob")
        game.players[0].drinks.addAll(listOf(2, 3))
        game.board.four.state = Card.State.Locked
        // The turn moves to the second player here, yet the copy read back from the parcel starts
        // again at the first player.
        game.nextPlayer()
        val parcel = Parcel.obtain()
        parcel.writeParcelable(game, 0)
        parcel.setDataPosition(0)
        val back = parcel.readParcelable<Game>(Game::class.java.classLoader)!!
        // Identifiers, names, drink lists and locked cards all come back from the parcel
        // unchanged.
        assertEquals(game.players.map { it.identifier }, back.players.map { it.identifier })
        assertEquals(listOf("Ann" to listOf(2, 3), "Bob" to listOf()), back.players.map { it.name to it.drinks })
        assertEquals(listOf("4"), back.board.getLockedCards().map { it.number })
        assertEquals("Ann", back.getCurrentPlayer().name)
    }

    private fun players(vararg names: String) = names.map { Player(name = it) }

    /**
     * The first name given also takes the first turn.
     */
    private fun newGame(vararg names: String) = players(*names).let { Game(players = it, firstPlayer = it[0]) }

    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun startGame(game: Game) = startGame(FefePicoleActivity.makeIntent(app, game))

    private fun startGame(intent: Intent): ActivityController<FefePicoleActivity> =
            Robolectric.buildActivity(FefePicoleActivity::class.java, intent).setup().also { settle() }

    /** Clicks the throw button, runs whileRolling and waits for the dice to stop; returns the total they show. */
    private fun throwDices(activity: FefePicoleActivity, whileRolling: () -> Unit = {}): Int {
        activity.throwButton.performClick()
        whileRolling()
        // Up to 50 polls of 100 ms of real time, about five seconds, stopping as soon as the throw
        // button is no longer visible.
        for (i in 1..50) {
            Thread.sleep(100)
            settle()
            if (activity.throwButton.visibility != View.VISIBLE) break
        }
        // Each die's image resource is mapped back to its face through DiceProvider; first()
        // throws if an image matches no face.
        return listOf(activity.leftDiceImageView, activity.rightDiceImageView).sumBy { view ->
            DiceProvider.getAllValues().first { it.image == shadowOf(view.drawable).createdFromResId }.rawValue
        }
    }

    /** Board positions of one or two cards whose values add up to total. */
    private fun picksFor(total: Int) = if (total <= 9) intArrayOf(total - 1) else intArrayOf(total - 10, 8)

    private fun clickCards(activity: FefePicoleActivity, vararg positions: Int) = positions.forEach {
        // settle() before each click lets the RecyclerView lay out its holders; a position that is
        // not laid out gives null, and !! then throws.
        settle()
        activity.boardRecyclerView.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
    }

    /**
     * Throws when no dialog fragment with this tag is attached or it has no view.
     */
    private fun gameDialog(activity: FefePicoleActivity) =
            (activity.supportFragmentManager.findFragmentByTag("GameDialogFragment") as GameDialogFragment).view!!

    private fun rows(activity: FefePicoleActivity) = activity.playerRecyclerView.children()

    private fun nameFields(home: HomeActivity) = home.recyclerView.children().map { it.nameEditText }

    /**
     * Only the children that are laid out are returned, so rows scrolled off screen are missing.
     */
    private fun RecyclerView.children() = (0 until childCount).map { getChildAt(it) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun AlertDialog.title() = findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text.toString()

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun install(packageName: String, versionCode: Int) = shadowOf(app.packageManager).installPackage(
            PackageInfo().apply { this.packageName = packageName; this.versionCode = versionCode
                applicationInfo = android.content.pm.ApplicationInfo().apply { this.packageName = packageName } })

    /**
     * Runs the tasks that are due on the main looper without moving its clock; delayed work needs
     * idleFor.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idle()
}
