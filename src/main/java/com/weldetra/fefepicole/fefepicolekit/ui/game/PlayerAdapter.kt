/*
 * Shows the game's losers list as ranked rows, one row per player, drawn from the Game the adapter
 * holds. Each bind looks up its player by position, so getItemCount and onBindItemViewHolder must
 * read the same list. setGameData swaps in a new Game and redraws every row. The current player's
 * row is highlighted with a dark green background, white text and a visible dice image.
 */
package com.weldetra.fefepicole.fefepicolekit.ui.game

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.weldetra.fefepicole.fefepicolekit.service.model.Game
import com.weldetra.fefepicolekit.R

import org.slf4j.LoggerFactory

class PlayerAdapter(var game: Game) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private val logger = LoggerFactory.getLogger(BoardAdapter::class.java)
    }

    /**
     * Rows come only from game.getLoosers(), so a player not in that list gets no row and an empty list
     * shows nothing.
     */
    override fun getItemCount(): Int = game.getLoosers().size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_fefepicole_player_item, parent, false)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * onCreateViewHolder only ever creates ItemViewHolder, so the throw branch is reached only if
     * some other holder type is passed in.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            onBindItemViewHolder(holder, position)
        } else {
            throw NotImplementedError("on bind view holder not implemented")
        }
    }

    fun onBindItemViewHolder(holder: ItemViewHolder, position: Int) {
        val context = holder.itemView.context

        val player = game.getLoosers()[position]

        val rankTextView = holder.itemView.findViewById<TextView>(R.id.rankTextView)
        // Rank is one-based: position 0 shows 1.
        rankTextView.text = (position + 1).toString()

        val nameTextView = holder.itemView.findViewById<TextView>(R.id.nameTextView)
        nameTextView.text = player.name

        val gulpTextView = holder.itemView.findViewById<TextView>(R.id.gulpTextView)
        gulpTextView.text = context.getString(R.string.fefepicole_gulps, player.numberOfDrinks)

        // Uses equals on the player. Each visual property below is set in both branches because a
        // recycled row may still carry the previous highlight.
        val isCurrent = player == game.getCurrentPlayer()
        val textColor =
            ContextCompat.getColor(context, if (isCurrent) android.R.color.white else android.R.color.black)

        val dicesImageView = holder.itemView.findViewById<ImageView>(R.id.dicesImageView)
        dicesImageView.visibility = if (!isCurrent) View.INVISIBLE else View.VISIBLE
        rankTextView.setTextColor(textColor)
        nameTextView.setTextColor(textColor)
        gulpTextView.setTextColor(textColor)
        val backgroundColor =
            ContextCompat.getColor(context, if (isCurrent) R.color.darkGreen else android.R.color.white)
        holder.itemView.setBackgroundColor(backgroundColor)
    }

    fun setGameData(game: Game) {
        this.game = game
        // Redraws all rows, since the new game's list may differ in length and order.
        notifyDataSetChanged()
    }
}
