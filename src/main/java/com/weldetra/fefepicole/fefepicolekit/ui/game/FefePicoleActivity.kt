/*
 * Drives one screen of a dice-and-card drinking game through the State machine held in `state`.
 * Every change goes through setState, which stores the state and redraws the screen, and is then
 * usually followed by doState, which runs that state's side effect. A throw starts the Repeater:
 * each tick rerolls both dice, and its end checks whether the remaining cards can match the total.
 * From there the game moves to SelectCards, or to WaitingLoose, which posts a delayed Loose.
 * Validating the selected cards leads to Mistake, Win or NextPlayer; Mistake, Loose and Win open a
 * GameDialogFragment whose OK answer updates the Game and may reset the board and show an
 * interstitial ad.
 */
package com.weldetra.fefepicole.fefepicolekit.ui.game

import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.weldetra.fefepicole.fefepicolekit.service.AdsManager
import com.weldetra.fefepicole.fefepicolekit.service.model.Card
import com.weldetra.fefepicole.fefepicolekit.service.model.DiceProvider
import com.weldetra.fefepicole.fefepicolekit.service.model.Game
import com.weldetra.fefepicole.fefepicolekit.utils.EqualSpacingItemDecoration
import com.weldetra.fefepicole.fefepicolekit.utils.Repeater
import com.weldetra.fefepicolekit.R
import com.orhanobut.hawk.Hawk
import java.io.Serializable
import java.util.Random
import kotlinx.android.parcel.Parcelize
import org.slf4j.LoggerFactory

class FefePicoleActivity : AppCompatActivity(),
        Repeater.Listener,
        BoardAdapter.Listener,
        GameDialogFragment.Listener{

    /**
     * Comes from the launch intent or the saved bundle; BoardAdapter and PlayerAdapter are handed
     * this object, and card changes made here reach the screen through refreshBoard and
     * refreshLoosers.
     */
    private lateinit var game: Game
    /**
     * Dice currently on screen; each Repeater tick replaces them, so by onTimerEnd they hold the
     * final throw. They are saved apart from the state so onStart can recompute the total.
     */
    private lateinit var leftDiceProvider: DiceProvider
    private lateinit var rightDiceProvider: DiceProvider
    /**
     * Animates the throw: onTimerTick rerolls the dice and onTimerEnd settles the result.
     */
    private var repeater = Repeater(interval = 50, duringMs = 2_000, listener = this)
    private val adsManager = AdsManager()
    private lateinit var interstitialAd: InterstitialAd
    /**
     * Drink count from the latest rollNumberOfDrinks, passed to each new GameDialogFragment; it is
     * 1 until the first roll.
     */
    private var lastNumberOfDrinksRoll = 1

    private var state: State = State.ThrowDices

    /**
     * Runs the side effect of a state already stored by setState. ThrowDices, SelectCards and
     * WaitingLoose wait for a click or a timer. Mistake, Loose and Win roll a fresh drink count
     * first, so the dialog opens with the new number. NextBoard and NextPlayer are transient and
     * chain on by themselves: NextBoard resets the board, goes to NextPlayer, which advances the
     * player and lands in ThrowDices.
     */
    private fun doState(state: State) {
        when (state) {
            State.ThrowDices,
            is State.SelectCards,
            State.WaitingLoose -> {
                // just wait
            }
            is State.Mistake -> {
                rollNumberOfDrinks()
                // For example, dice 4 and 5 give "9", shown in the mistake dialog next to the
                // selected cards.
                val total = state.diceOne.rawValue + state.diceTwo.rawValue
                showGameDialogFragment(GameDialogFragment.Mode.mistake(game.board.getSelectedCards(), total.toString()))
            }
            is State.Loose -> {
                rollNumberOfDrinks()
                // Shows the cards still visible, which onTimerEnd found could not make the total.
                showGameDialogFragment(GameDialogFragment.Mode.loose(game.board.getVisibleCards(), state.dicesTotal.toString()))
            }
            State.Win -> {
                rollNumberOfDrinks()
                showGameDialogFragment(GameDialogFragment.Mode.win)
            }
            State.NextBoard -> {
                game.resetBoard()
                setState(State.NextPlayer)
                // Reads this.state because setState has just replaced it.
                doState(this.state)
            }
            State.NextPlayer -> {
                game.nextPlayer()
                setState(State.ThrowDices)
                doState(this.state)
            }
        }
    }

    /**
     * Every state change redraws buttons, dice, players and board, so the screen matches the state
     * even when no doState follows, as on restore.
     */
    private fun setState(value: State) {
        state = value
        refreshUI(value)
    }

    private fun rollNumberOfDrinks() {
        lastNumberOfDrinksRoll = game.rollNumberOfDrink()
    }

    /**
     * Maps the state to dice images and a single visible button. Before a throw it shows question
     * marks and the throw button. While cards can be picked or a loss is pending, it shows the
     * real dice and the validate button. In Loose, Win, NextPlayer and NextBoard it shows question
     * marks and no button.
     */
    private fun refreshUI(state: State){
        val leftDiceImage: Int
        val rightDiceImage: Int
        val shownButton: ButtonType

        when (state) {
            is State.ThrowDices -> {
                leftDiceImage = R.drawable.dice_question_mark_225x225
                rightDiceImage = R.drawable.dice_question_mark_225x225
                shownButton = ButtonType.ThrowDices
            }
            is State.SelectCards,
            is State.Mistake,
            State.WaitingLoose -> {
                leftDiceImage = leftDiceProvider.image
                rightDiceImage = rightDiceProvider.image
                shownButton = ButtonType.Validate
            }
            else -> {
                leftDiceImage = R.drawable.dice_question_mark_225x225
                rightDiceImage = R.drawable.dice_question_mark_225x225
                shownButton = ButtonType.None
            }
        }

        findViewById<Button>(R.id.throwButton).visibility = if (shownButton == ButtonType.ThrowDices) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.validateButton).visibility = if (shownButton == ButtonType.Validate) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.leftDiceImageView).setImageResource(leftDiceImage)
        findViewById<ImageView>(R.id.rightDiceImageView).setImageResource(rightDiceImage)

        refreshLoosers()
        refreshBoard()
    }

    /**
     * Serializable so the current state can be stored with putSerializable in onSaveInstanceState.
     */
    sealed class State : Serializable {
        object ThrowDices : State()
        /**
         * Carries the dice so validation compares the selection against the throw that created
         * this state.
         */
        @Parcelize data class SelectCards(val diceOne: DiceProvider, val diceTwo: DiceProvider) : State(), Parcelable
        @Parcelize data class Mistake(val diceOne: DiceProvider, val diceTwo: DiceProvider) : State(), Parcelable
        /**
         * Carries the failed total for the loss dialog.
         */
        @Parcelize data class Loose(val dicesTotal: Int) : State(), Parcelable
        /**
         * Dice are shown, no selection can match them, and a delayed Loose is pending on the
         * handler.
         */
        object WaitingLoose : State()
        object Win : State()
        object NextPlayer : State()
        object NextBoard : State()
    }

    enum class ButtonType{
        ThrowDices,
        Validate,
        None
    }

    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * loadUI must run before any setState, since refreshUI looks up the views and adapters it sets
     * up. Both the saved bundle and the launch intent must contain GAME_EXTRA, or the !! throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fefepicole)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        logger.debug("onCreate savedInstanceState ${savedInstanceState!=null}")
        val source = savedInstanceState ?: intent.extras!!

        game = source.getParcelable(GAME_EXTRA)!!

        loadUI()

        if (savedInstanceState == null) {
            // Fresh dice are needed so onSaveInstanceState and onStart always have values; in
            // ThrowDices the screen shows question marks instead.
            leftDiceProvider = DiceProvider.getOne()
            rightDiceProvider = DiceProvider.getOne()
            setState(State.ThrowDices)
            doState(state)
        } else {
            leftDiceProvider = source.getParcelable(LEFT_DICE_PROVIDER_EXTRA)!!
            rightDiceProvider = source.getParcelable(RIGHT_DICE_PROVIDER_EXTRA)!!
            // Only setState here, not doState, so a restored Mistake, Loose or Win does not roll
            // drinks or open a second dialog; the fragment manager brings back the old one, which
            // is rewired below. A restored WaitingLoose gets its loss step back in onStart.
            setState(savedInstanceState.getSerializable(STATE_EXTRA) as State)
        }

        // The first ad is requested here so one can be ready when showAdsIfReady runs after a
        // round.
        interstitialAd = InterstitialAd(this)
        interstitialAd.setAdUnitId(AdsManager.interstitialID)
        interstitialAd.setAdListener(interstitialListener)
        interstitialAd.loadAd(AdRequest.Builder().build())

        if (savedInstanceState == null) {
            showHelpIfNeeded()
        } else {
            // The tag matches the one used in showGameDialogFragment, so a dialog brought back
            // after recreation is found and pointed at this new activity.
            val fragment = supportFragmentManager.findFragmentByTag("GameDialogFragment")
            if (fragment is GameDialogFragment) {
                fragment.setListener(this)
            }
        }
    }

    /**
     * Besides logging, each opened ad resets the AdsManager count, and each closed ad requests the
     * next one so later rounds can show another.
     */
    private val interstitialListener = object : AdListener() {
        override fun onAdLoaded() {
            firebaseAnalytics?.logEvent("ads_loaded", null)
            // Code to be executed when an ad finishes loading.
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            firebaseAnalytics?.logEvent("ads_failed", null)
            // Code to be executed when an ad request fails.
        }

        override fun onAdOpened() {
            firebaseAnalytics?.logEvent("ads_opened", null)
            // Code to be executed when the ad is displayed.
            adsManager.reset()
        }

        override fun onAdLeftApplication() {
            firebaseAnalytics?.logEvent("ads_left_app", null)
            // Code to be executed when the user has left the app.
        }

        override fun onAdClosed() {
            firebaseAnalytics?.logEvent("ads_closed", null)
            interstitialAd.loadAd(AdRequest.Builder().build())
            // Code to be executed when when the interstitial ad is closed.
        }
    }

    override fun onStart() {
        super.onStart()
        // The total is recomputed from the dice fields, which still hold the throw that led to
        // WaitingLoose.
        if (state == State.WaitingLoose) showLooseAfterDelay(leftDiceProvider.rawValue + rightDiceProvider.rawValue)
    }

    // The pending loss step is dropped while the screen is away and posted again by onStart.
    override fun onStop() {
        // Passing null removes every pending runnable on this handler; here that is only the
        // delayed loss step.
        handler.removeCallbacksAndMessages(null)
        super.onStop()
    }

    private fun showHelpIfNeeded(){
        // The Hawk key saw_rules is set before help first opens, so later games skip the automatic
        // help.
        val sawHelp = Hawk.get<Boolean>("saw_rules", false)
        if (!sawHelp) {
            firebaseAnalytics?.logEvent("game_help_auto", null)
            Hawk.put("saw_rules", true)
            showHelp()
        }
    }

    /**
     * Stores everything onCreate reads back: the game, the state and both dice, under the same
     * keys.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putParcelable(GAME_EXTRA, game)
        outState?.putSerializable(STATE_EXTRA, state)
        outState?.putParcelable(LEFT_DICE_PROVIDER_EXTRA, leftDiceProvider)
        outState?.putParcelable(RIGHT_DICE_PROVIDER_EXTRA, rightDiceProvider)
    }

    private fun loadUI() {
        // The board is laid out as a 9-column grid with equal spacing between cards.
        val spanCount = 9

        findViewById<RecyclerView>(R.id.boardRecyclerView).apply {
            layoutManager = GridLayoutManager(this@FefePicoleActivity, spanCount)
            val decoration = EqualSpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.board_spacing))
            addItemDecoration(decoration)
            adapter = BoardAdapter(this@FefePicoleActivity, game)
        }

        findViewById<RecyclerView>(R.id.playerRecyclerView).apply {
            adapter = PlayerAdapter(game)
        }

        findViewById<Button>(R.id.throwButton).setOnClickListener {
            assert(state is State.ThrowDices) { "should be in State.ThrowDices but is $state" }
            firebaseAnalytics?.logEvent("game_throw_dices", null)
            // The state stays ThrowDices during the roll, so onCardClick keeps ignoring clicks
            // until onTimerEnd.
            repeater.start()
        }
        findViewById<Button>(R.id.validateButton).setOnClickListener {
            firebaseAnalytics?.logEvent("game_validate", null)
            // The local copy lets the when smart-cast to SelectCards or Mistake and read their
            // dice.
            val state = this.state
            when (state) {
                is State.SelectCards -> {
                    validateCards(state.diceOne, state.diceTwo)
                }
                is State.Mistake -> {
                    // After a mistake, an empty selection only prompts the player to pick cards,
                    // without counting another mistake. A new selection is checked against the
                    // same dice.
                    if (game.board.getSelectedCards().size == 0) {
                        firebaseAnalytics?.logEvent("game_mistake_unselected", null)
                        showSelectTileDialog()
                    } else {
                        firebaseAnalytics?.logEvent("game_mistake_reselect", null)
                        validateCards(state.diceOne, state.diceTwo)
                    }
                }
                else -> {
                    AssertionError("should be in State.SelectCards but is $state")
                }
            }
        }
        findViewById<ImageButton>(R.id.homeButton).setOnClickListener {
            firebaseAnalytics?.logEvent("game_home", null)
            onBackPressed()
        }
        findViewById<ImageButton>(R.id.helpButton).setOnClickListener {
            firebaseAnalytics?.logEvent("game_help", null)
            showHelp()
        }
    }

    private fun showSelectTileDialog(){
        AlertDialog.Builder(this)
                .setTitle(R.string.fefepicole_select_title_title)
                .setMessage( R.string.fefepicole_select_title_message)
                .setPositiveButton(R.string.common_ok){ dialog, which -> dialog.dismiss()}
                .create()
                .show()
    }

    private fun showHelp(){
        AlertDialog.Builder(this)
                .setTitle(R.string.fefepicole_help_title)
                .setMessage( R.string.fefepicole_help_message)
                .setPositiveButton(R.string.common_ok){ dialog, which -> dialog.dismiss()}
                .create()
                .show()
    }

    /**
     * Checks the selected cards against the dice total. No selection or a wrong sum becomes
     * Mistake. A right sum locks the cards; if the selected and already locked cards cover the
     * whole board, the round is won, otherwise play passes to the next player. Example: dice 3 and
     * 4 with cards 2 and 5 selected give 7, a match.
     */
    private fun validateCards(diceOne: DiceProvider, diceTwo: DiceProvider) {
        if (game.board.getSelectedCards().isEmpty()) {
            logger.debug("Craquage buvage ! nothing selected")
            setState(State.Mistake(diceOne, diceTwo))
            doState(state)
        } else {
            // reduce needs at least one element, which the empty check above ensures.
            val sum = game.board.getSelectedCards().map { it.value }.reduce { acc, i -> acc + i }
            if (sum != diceOne.rawValue + diceTwo.rawValue) {
                logger.debug("Craquage buvage !")
                setState(State.Mistake(diceOne, diceTwo))
                doState(state)
            } else {
                // Counted before lockCards runs. For example, 2 selected plus 7 locked on a 9-card
                // board is a win.
                if (game.board.getSelectedCards().size + game.board.getLockedCards().size == game.board.cards.count()) {
                    logger.debug("All drink !")
                    game.lockCards()
                    setState(State.Win)
                    doState(state)
                } else {
                    game.lockCards()
                    setState(State.NextPlayer)
                    doState(state)
                }
            }
        }
    }

    private fun throwDices() {
        leftDiceProvider = throwDice()
        rightDiceProvider = throwDice()
        findViewById<ImageView>(R.id.leftDiceImageView).setImageResource(leftDiceProvider.image)
        findViewById<ImageView>(R.id.rightDiceImageView).setImageResource(rightDiceProvider.image)
    }

    private val handler = Handler(Looper.getMainLooper())

    private fun throwDice(): DiceProvider {
        // nextInt(6) yields 0 to 5, so the value is 1 to 6.
        val value = Random().nextInt(6) + 1
        return DiceProvider.with(value)
    }

    /**
     * Redraws the dice directly, without setState, so the state stays ThrowDices during the roll.
     */
    override fun onTimerTick() {
        throwDices()
    }

    /**
     * Posts the loss step on the main looper 2000 ms later; the captured total is the throw that
     * failed.
     */
    private fun showLooseAfterDelay(dicesTotal: Int) {
        handler.postDelayed({
            setState(State.Loose(dicesTotal))
            doState(state)
        }, 2000)
    }

    override fun onTimerEnd() {
        val total = leftDiceProvider.rawValue + rightDiceProvider.rawValue
        // With no card selection that can match the total, the dice stay visible in WaitingLoose
        // for 2000 ms before the loss dialog; a screen that is away waits for onStart.
        if (game.hasAvailableCardSelection(total)) {
            // For a total of 7, this branch runs only when hasAvailableCardSelection says the
            // remaining cards can make 7.
            setState(State.SelectCards(leftDiceProvider, rightDiceProvider))
            doState(state)
        } else {
            setState(State.WaitingLoose)
            doState(state)
            // The lifecycle check keeps the step from being posted twice; a stopped screen relies
            // on the post in onStart.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) showLooseAfterDelay(total)
        }
    }

    /**
     * Toggles a card between Visible and Selected; locked cards ignore clicks, and nothing can be
     * picked before the dice are thrown. This path refuses a third selection, so at most two cards
     * are combined here.
     */
    override fun onCardClick(position: Int) {
        if (state is State.ThrowDices) return
        val card = game.board.cards.get(position)
        when (card.state) {
            Card.State.Visible -> {
                if (game.board.getSelectedCards().size == 2) {
                    logger.debug("can't select more than 2 card")
                    return
                }
                card.state = Card.State.Selected
            }
            Card.State.Locked -> {
            }
            Card.State.Selected -> {
                card.state = Card.State.Visible
            }
        }
        refreshBoard()
    }

    private fun refreshBoard() {
        logger.debug("refreshBoard")
        (findViewById<RecyclerView>(R.id.boardRecyclerView).adapter as? BoardAdapter)?.setGameData(game)
    }

    private fun refreshLoosers() {
        logger.debug("refreshLoosers")
        (findViewById<RecyclerView>(R.id.playerRecyclerView).adapter as? PlayerAdapter)?.setGameData(game)
    }

    private fun showGameDialogFragment(mode: GameDialogFragment.Mode) {
        // Uses lastNumberOfDrinksRoll, which doState has just rolled for this dialog.
        val fragment = GameDialogFragment.newInstance(lastNumberOfDrinksRoll, mode)
        fragment.setListener(this)
        // The tag must match the lookup in onCreate that rewires a restored dialog.
        fragment.show(supportFragmentManager, "GameDialogFragment")
    }

    /**
     * Loose and Win end the round: the game records the drinks the dialog reports, NextBoard
     * resets the board and passes to the next player, and a significant event is counted before an
     * ad may show. Mistake only records the drinks and redraws. It leaves the state in Mistake, so
     * the player can change the selection and validate again.
     */
    override fun onOkClick(dialog: GameDialogFragment, mode: GameDialogFragment.Mode) {
        dialog.dismiss()
        if (mode is GameDialogFragment.Mode.loose) {
            firebaseAnalytics?.logEvent("game_round_lost", null)
            game.loosed(dialog.numberOfDrinks)
            setState(State.NextBoard)
            doState(state)
            adsManager.addSignificant()
            showAdsIfReady()
        } else if (mode is GameDialogFragment.Mode.win) {
            firebaseAnalytics?.logEvent("game_round_won", null)
            game.win(dialog.numberOfDrinks)
            setState(State.NextBoard)
            doState(state)
            adsManager.addSignificant()
            showAdsIfReady()
        } else if (mode is GameDialogFragment.Mode.mistake) {
            firebaseAnalytics?.logEvent("game_mistake_drink", null)
            game.mistake(dialog.numberOfDrinks)
            refreshBoard()
            refreshLoosers()
        }
    }

    /**
     * For a mistake dialog, the other choice clears the selection and opens this app's store page.
     */
    override fun onOtherClick(dialog: GameDialogFragment, mode: GameDialogFragment.Mode) {
        dialog.dismiss()
        if (mode is GameDialogFragment.Mode.win || mode is GameDialogFragment.Mode.loose) {
            throw AssertionError("should not be here")
        } else if (mode is GameDialogFragment.Mode.mistake) {
            firebaseAnalytics?.logEvent("mistake_rate", null)
            game.unselect()
            refreshBoard()
            startActivity(createIntentForGooglePlay())
        }
    }

    /**
     * Builds a view intent for this package's store web URL. It is pinned to the store app when
     * that app is installed; otherwise any handler for the link may open it.
     */
    private fun createIntentForGooglePlay(): Intent {
        val appPackageName = packageName
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))
        if (isPackageExists(GOOGLE_PLAY_PACKAGE_NAME)) {
            intent.`package` = GOOGLE_PLAY_PACKAGE_NAME
        }
        return intent
    }

    private fun isPackageExists(targetPackage: String): Boolean {
        // Scans every installed application for an exact package-name match.
        val packages = packageManager.getInstalledApplications(0)
        for (packageInfo in packages) {
            if (packageInfo.packageName == targetPackage) return true
        }
        return false
    }

    /**
     * Shows an interstitial only when AdsManager allows it and one has finished loading; otherwise
     * nothing happens and the loaded ad waits for a later round.
     */
    fun showAdsIfReady() {
        if (adsManager.shouldShowAds()) {
            if (interstitialAd.isLoaded) {
                logger.debug("show ads")
                firebaseAnalytics?.logEvent("ads_show", null)
                interstitialAd.show()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return true
    }

    /**
     * Leaving goes through a confirm dialog, and only Yes finishes the activity; the home button
     * and toolbar up button also come here.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
                .setTitle(R.string.fefepicole_confirm_home_title)
                .setMessage( R.string.fefepicole_confirm_home_message)
                .setPositiveButton(R.string.common_yes) { dialog, which ->
                    dialog.dismiss()
                    finish()
                }
                .setNegativeButton(R.string.common_no) { dialog, which ->
                    dialog.dismiss()
                }
                .create()
                .show()
    }

    companion object {
        private val GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending"
        private const val GAME_EXTRA = "FefePicoleActivity.GAME_EXTRA"
        private const val LEFT_DICE_PROVIDER_EXTRA = "FefePicoleActivity.LEFT_DICE_PROVIDER_EXTRA"
        private const val RIGHT_DICE_PROVIDER_EXTRA = "FefePicoleActivity.RIGHT_DICE_PROVIDER_EXTRA"
        private const val STATE_EXTRA = "FefePicoleActivity.STATE_EXTRA"
        private val logger = LoggerFactory.getLogger(FefePicoleActivity::class.java)

        /**
         * Puts the game under GAME_EXTRA, where onCreate reads it with getParcelable on a fresh
         * start.
         */
        fun makeIntent(from: Context, game: Game): Intent {
            val intent = Intent(from, FefePicoleActivity::class.java)
            intent.putExtra(GAME_EXTRA, game)
            return intent
        }
    }
}
