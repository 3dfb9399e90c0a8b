/*
 * Holds one game's players, board and whose turn it is, and records drink penalties by appending
 * counts to each Player's drinks list. Turn order comes from nextPlayer, which cycles an index
 * that starts at firstPlayer. The mistake methods reset selected board cards to Visible, while
 * lockCards marks them Locked.
 */
package com.weldetra.fefepicole.fefepicolekit.service.model

import android.os.Parcelable

import com.weldetra.fefepicole.fefepicolekit.utils.uniqueVisibleCombos

import java.util.Random
import java.util.UUID

import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

@Parcelize
class Game(val identifier: String = UUID.randomUUID().toString(),
           val round: Int = 1,
           val players: List<Player>,
           val firstPlayer: Player,
           var board: Board = Board()) : Parcelable {

  enum class Dice {
    One, Two, Three, Four, Five, Six
  }

  /**
   * Not parceled, so a restored game recomputes it from firstPlayer. If firstPlayer is absent from
   * players, it becomes -1 and getCurrentPlayer throws.
   */
  @IgnoredOnParcel
  private var currentPlayerIndex: Int = players.indexOfFirst { it.identifier == firstPlayer.identifier }

  fun getCurrentPlayer(): Player {
    return players[currentPlayerIndex]
  }

  fun getLoosers(): List<Player> {
    // Ascending order, so the player with the fewest drinks comes first.
    return players.sortedBy { it.numberOfDrinks }
  }

  fun nextPlayer() {
    if (currentPlayerIndex == players.lastIndex) {
      currentPlayerIndex = 0
    } else {
      currentPlayerIndex += 1
    }
  }

  fun lockCards() = board.getSelectedCards().forEach { it.state = Card.State.Locked }

  fun resetBoard() {
    board = Board()
  }

  fun mistake(numberOfDrinks: Int) {
    getCurrentPlayer().drinks.add(numberOfDrinks)
    unselect()
  }

  fun mistakeRate() {
    // Drops the current player's newest drink entry. An empty list throws because lastIndex is -1.
    getCurrentPlayer().drinks.removeAt(getCurrentPlayer().drinks.lastIndex)
    unselect()
  }

  fun unselect() = board.getSelectedCards().forEach { it.state = Card.State.Visible }

  fun loosed(numberOfDrinks: Int) {
    getCurrentPlayer().drinks.add(numberOfDrinks)
  }

  fun win(numberOfDrinks: Int) = players
    .filter { it.identifier != getCurrentPlayer().identifier }
    .forEach { it.drinks.add(numberOfDrinks) }

  // Weighted roll: 1 to 3 drinks at 25% each, 4 at 15%, 5 at 10%
  fun rollNumberOfDrink(): Int {
    var numberOfDrinkRate = 1
    // For example, 80 falls in 75..89 and gives 4.
    val value = Random().nextInt(100)

    if (value in 0..24) {
      numberOfDrinkRate = 1
    } else if (value in 25..49) {
      numberOfDrinkRate = 2
    } else if (value in 50..74) {
      numberOfDrinkRate = 3
    } else if (value in 75..89) {
      numberOfDrinkRate = 4
    } else {
      numberOfDrinkRate = 5
    }

    return numberOfDrinkRate
  }

  fun hasAvailableCardSelection(total: Int): Boolean {
    val visibleCards = board.getVisibleCards()
    // True when at least one value from uniqueVisibleCombos of the visible cards equals total.
    return 0 < visibleCards.uniqueVisibleCombos().filter { it == total }.size
  }

  override fun describeContents(): Int {
    return 0
  }
}
