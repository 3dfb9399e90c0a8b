/*
 * Holds nine cards numbered 1 to 9, each with the matching value, and returns the cards that are
 * in a given state.
 */
package com.weldetra.fefepicole.fefepicolekit.service.model

import android.os.Parcelable

import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Board(
        val one: Card = Card(number = "1", value = 1),
        val two: Card = Card(number = "2", value = 2),
        val three: Card = Card(number = "3", value = 3),
        val four: Card = Card(number = "4", value = 4),
        val five: Card = Card(number = "5", value = 5),
        val six: Card = Card(number = "6", value = 6),
        val seven: Card = Card(number = "7", value = 7),
        val eight: Card = Card(number = "8", value = 8),
        val nine: Card = Card(number = "9", value = 9)
) : Parcelable {
    /**
     * Only the nine constructor cards are parcelled. This list is rebuilt from them whenever a
     * Board is created, so replacing the list directly is not kept across parcelling.
     */
    @IgnoredOnParcel
    var cards = listOf<Card>(one, two, three, four, five, six, seven, eight, nine)

    /**
     * Each getter scans the cards in board order and sees state changes made on the same Card
     * objects.
     */
    fun getVisibleCards(): List<Card> {
        return this.cards.filter { card -> card.state == Card.State.Visible }
    }

    fun getSelectedCards(): List<Card> {
        return this.cards.filter { card -> card.state == Card.State.Selected }
    }

    fun getLockedCards(): List<Card> {
        return this.cards.filter { card -> card.state == Card.State.Locked }
    }
}
