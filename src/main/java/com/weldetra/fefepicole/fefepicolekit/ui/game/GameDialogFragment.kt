/*
 * Shows the outcome of a game round in a dialog: a mistake, a win or a loss. The mode and drink
 * count go into the arguments bundle and are written back under the same keys in
 * onSaveInstanceState. onCreate therefore reads them from whichever bundle exists. onCreateView
 * picks a logo, a title, a formatted description and button labels for the mode. Button taps and
 * cancelling are passed to a weakly held Listener.
 */
package com.weldetra.fefepicole.fefepicolekit.ui.game

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.weldetra.fefepicole.fefepicolekit.service.model.Card
import com.weldetra.fefepicole.fefepicolekit.utils.uniqueVisibleCombos
import com.weldetra.fefepicolekit.R

import java.io.Serializable
import java.lang.ref.WeakReference

import kotlinx.android.parcel.Parcelize

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class GameDialogFragment : DialogFragment() {

    companion object {

        private val logger: Logger =
            LoggerFactory.getLogger(GameDialogFragment::class.java)

        /**
         * These keys are shared by the arguments and the saved state, so onCreate can read either
         * bundle the same way.
         */
        private const val MODE_EXTRA = "GameDialogFragment.GAME_EXTRA"
        private const val NUMBER_OF_DRINKS_EXTRA = "GameDialogFragment.NUMBER_OF_DRINKS_EXTRA"

        fun newInstance(numberOfDrinks: Int, mode: Mode): GameDialogFragment = GameDialogFragment()
            .apply { arguments = Bundle()
                .apply { putSerializable(MODE_EXTRA, mode)
                    putInt(NUMBER_OF_DRINKS_EXTRA, numberOfDrinks) } }
    }

    /**
     * Cancelling the dialog is also reported through onOkClick, so onOtherClick comes only from
     * the secondary button.
     */
    interface Listener {
        fun onOkClick(dialog: GameDialogFragment, mode: Mode)
        fun onOtherClick(dialog: GameDialogFragment, mode: Mode)

    }

    /**
     * Stored in bundles with putSerializable. String fields hold already formatted text: the
     * target number for a mistake, the dice total for a loss.
     */
    sealed class Mode: Serializable {
        @Parcelize
        data class mistake(val selectedCards: List<Card>, val targetNumber: String): Mode(), Parcelable
        object win : Mode()
        @Parcelize
        data class loose(val visibleCards: List<Card>, val dicesTotal: String): Mode(), Parcelable
    }

    /**
     * The listener is not kept alive by this fragment and is not saved with the state. After
     * recreation, or once it has been collected, clicks do nothing until setListener is called
     * again.
     */
    private var listenerRef: WeakReference<Listener> = WeakReference(null)

    lateinit var mode: Mode
    /**
     * Fallback value when the bundle has no drink count.
     */
    var numberOfDrinks: Int = 1

    fun setListener(listener: Listener) {
        listenerRef = WeakReference(listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug("onCreate savedInstanceState ${savedInstanceState != null}")

        // Saved state wins over the arguments, so a recreated dialog keeps what it last saved.
        // Having neither bundle throws.
        val state = savedInstanceState ?: arguments ?: throw AssertionError("should not be null")
        numberOfDrinks = state.getInt(NUMBER_OF_DRINKS_EXTRA, 1)
        // A missing value, or one that is not a Mode, throws instead of leaving the lateinit
        // property unset.
        mode = state.getSerializable(MODE_EXTRA) as? Mode ?: throw AssertionError("should not be null")
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_fragment_game, container, false)
        // Copying the property into a local lets the when below smart-cast it to each subtype. The
        // click listeners also capture this copy.
        val mode = mode

        // Only a mistake offers the secondary (rate) button
        val showRate = mode is Mode.mistake

        @DrawableRes val logoRes: Int
        @StringRes val titleRes: Int
        val description: String
        @StringRes val cancelTextRes: Int
        @StringRes val validateTextRes: Int

        when (mode) {
            is Mode.mistake -> {
                logoRes = R.drawable.icon_app_sheep_450x450
                titleRes = R.string.game_mistake_title
                // The text depends on how many cards were picked. One or two cards each get their
                // own template. Zero, or three and more, use the template that names no card.
                when (mode.selectedCards.size) {
                    1 -> {
                        description = getString(
                            R.string.game_mistake_description_one_card,
                            mode.selectedCards[0].number,
                            mode.targetNumber,
                            numberOfDrinks
                        )
                    }
                    2 -> {
                        description = getString(
                            R.string.game_mistake_description_two_cards,
                            mode.selectedCards[0].number,
                            mode.selectedCards[1].number,
                            mode.targetNumber,
                            numberOfDrinks
                        )
                    }
                    else -> {
                        description = getString(
                            R.string.game_mistake_description_no_card,
                            mode.targetNumber,
                            numberOfDrinks
                        )
                    }
                }
                cancelTextRes = R.string.game_mistake_rate
                validateTextRes = R.string.game_mistake_drink
            }
            is Mode.win -> {
                logoRes = R.drawable.icon_app_owl_450x450
                titleRes = R.string.game_win_title
                description = getString(R.string.game_win_description, numberOfDrinks)
                // Modes other than mistake get an empty label, and their secondary button is
                // hidden below anyway.
                cancelTextRes = R.string.empty
                validateTextRes = R.string.common_ok
            }
            is Mode.loose -> {
                logoRes = R.drawable.icon_app_pingouin_450x450
                titleRes = R.string.game_loose_title
                val visibleCardCombos = mode.visibleCards.uniqueVisibleCombos()
                // The combos from uniqueVisibleCombos are joined with ", ". For example, three
                // combos give one string with two separators.
                description = getString(R.string.game_loose_description,
                    mode.dicesTotal,
                    TextUtils.join(", ", visibleCardCombos),
                    numberOfDrinks
                )
                cancelTextRes = R.string.empty
                validateTextRes = R.string.common_ok
            }
        }

        val logoImageView = view?.findViewById<ImageView>(R.id.logoImageView)
        val titleTextView = view?.findViewById<TextView>(R.id.titleTextView)
        val contentTextView = view?.findViewById<TextView>(R.id.contentTextView)
        val otherButton = view?.findViewById<Button>(R.id.otherButton)
        val validateButton = view?.findViewById<Button>(R.id.validateButton)

        logoImageView?.setImageResource(logoRes)
        titleTextView?.setText(titleRes)
        contentTextView?.text = description
        otherButton?.setText(cancelTextRes)
        validateButton?.setText(validateTextRes)

        // INVISIBLE instead of GONE keeps the button's layout space, so the OK button stays in the
        // same place in every mode.
        otherButton?.visibility = if (showRate) View.VISIBLE else View.INVISIBLE

        otherButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listenerRef.get()?.onOtherClick(this@GameDialogFragment, mode)
            }
        })
        validateButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listenerRef.get()?.onOkClick(this@GameDialogFragment, mode)
            }
        })

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Done while the dialog is created, before the fragment gives it content, which is when a
        // window feature can still be requested.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the argument keys so that onCreate reads it back unchanged.
        outState.putSerializable(MODE_EXTRA, mode)
        outState.putInt(NUMBER_OF_DRINKS_EXTRA, numberOfDrinks)
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        // Dismissing by back press or outside tap acts like pressing OK for the current mode.
        listenerRef.get()?.onOkClick(this, mode)
    }

}
