/*
 * Holds the editable list of player names behind the home screen's recycler view, starting from
 * three empty entries. Each row's EditText gets a watcher when the row is created. The watcher
 * writes edits back into names at the holder's current position, so the list stays up to date
 * without a separate save step. addPlayer and removePlayer change the list only at its end and
 * notify the view, and getNames hands out a copy.
 */
package com.weldetra.fefepicole.fefepicolekit.ui

import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.weldetra.fefepicolekit.R

import kotlinx.android.synthetic.main.view_holder_player_item.view.*

import org.slf4j.LoggerFactory

class HomeAdater(private val names : MutableList<String> = mutableListOf("","","")) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val logger = LoggerFactory.getLogger(HomeAdater::class.java)
    }
    override fun getItemCount() = names.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_holder_player_item, parent, false)
        val holder = ItemViewHolder(view)
        // The watcher is added once per holder rather than on each bind, so recycled rows don't
        // collect extra watchers. It looks up the position at edit time.
        holder.itemView.findViewById<EditText>(R.id.nameEditText).addTextChangedListener(MyTextWatcher(holder))
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> onBindItemViewHolder(holder,position)
            else -> throw NotImplementedError("on bind view holder not implemented")
        }
    }

    fun onBindItemViewHolder(holder : ItemViewHolder, position : Int) {
        val context = holder.itemView.context
        val name = names[position]
        // setText triggers the watcher, which writes the same value back into names at this
        // position.
        holder.itemView.nameEditText.setText(name)
        // The hint numbers rows from 1, so position 0 shows player 1.
        holder.itemView.nameEditText.hint = context.getString(R.string.home_name_hint,position + 1)
    }
    fun addPlayer() {
        names.add("")
        val newItemIndex = names.size - 1
        notifyItemInserted(newItemIndex)
    }

    fun removePlayer() {
        // Removal stops at two names, so a list of 3 can shrink to 2 and no further.
        if (names.size > 2) {
            val index =  names.lastIndex
            names.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * Returns a copy, so callers cannot change the adapter's list without notifying the view.
     */
    fun getNames() : List<String> = names.toList()

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    private inner class MyTextWatcher(private val holder : RecyclerView.ViewHolder) : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            val index = holder.adapterPosition
            // While a holder is unbound or being removed, its position is NO_POSITION, and writing
            // then would hit a wrong or missing index.
            if (index == RecyclerView.NO_POSITION) {
                return
            }
            names[index] = editable.toString()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

}
