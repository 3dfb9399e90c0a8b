/*
 * Shows each card of a game's board as one row in a RecyclerView, styled by the card's state. The
 * row count and each bind read game.board.cards, so after the game changes, setGameData must be
 * called so every row is redrawn from the new game. A tap on a row passes its adapter position to
 * the listener, read through listenerRef.
 */
package com.weldetra.fefepicole.fefepicolekit.ui.game

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.weldetra.fefepicole.fefepicolekit.service.model.Card
import com.weldetra.fefepicole.fefepicolekit.service.model.Game
import com.weldetra.fefepicolekit.R

import java.lang.ref.WeakReference

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class BoardAdapter(
    val listener: Listener,
    var game: Game
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Click handlers read the listener through this reference and skip the call when get() returns
     * null.
     */
    val listenerRef: WeakReference<Listener> = WeakReference(listener)

    override fun getItemCount(): Int = game.board.cards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_board_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            return onBindItemViewHolder(holder, position)
        }
        // onCreateViewHolder only ever returns ItemViewHolder, so only a holder created elsewhere
        // reaches this throw.
        throw NotImplementedError("on bind view holder not implemented")
    }

    fun onBindItemViewHolder(holder: ItemViewHolder, position: Int) {
        val card = game.board.cards[position]
        // Selected cards are dimmed to 0.4 alpha; Visible and Locked cards stay fully opaque.
        val alpha = if (card.state == Card.State.Selected)  0.4f else 1.0f
        val background = when (card.state) {
            Card.State.Visible -> R.drawable.wood_138x300
            Card.State.Selected -> R.drawable.wood_138x300
            Card.State.Locked -> R.drawable.bg_yellow
        }

        holder.itemView.findViewById<ImageView>(R.id.backgroundImageView).setBackgroundResource(background)
        holder.itemView.findViewById<ImageView>(R.id.backgroundImageView).alpha = alpha
        holder.itemView.findViewById<TextView>(R.id.numberTextView).text = card.number
        // Locked hides the number and shows the logo, and every other state does the reverse.
        // Setting both each time keeps a recycled view from keeping the previous card's
        // visibility.
        holder.itemView.findViewById<TextView>(R.id.numberTextView).visibility = if (card.state == Card.State.Locked) View.GONE else View.VISIBLE
        holder.itemView.findViewById<ImageView>(R.id.logoImageView).visibility = if (card.state == Card.State.Locked) View.VISIBLE else View.GONE
        holder.itemView.findViewById<ImageView>(R.id.logoImageView).setImageResource(R.drawable.icon_app_450x450)
    }

    fun setGameData(game: Game) {
        this.game = game
        notifyDataSetChanged()
    }

    interface Listener {
        fun onCardClick(position: Int)
    }

    inner class ItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
        init {
            view.setOnClickListener {
                // While a layout is pending after removal, adapterPosition can be
                // RecyclerView.NO_POSITION (-1), and the listener receives it as is.
                listenerRef.get()?.onCardClick(adapterPosition)
            }
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(BoardAdapter::class.java)
    }

}
