/*
 * Exercises the game model without any screen: turn order, drink bookkeeping, card states on the
 * board, the check for reachable sums and the dice faces. JUnit builds a new instance for each
 * test, so each one gets fresh players and a game whose turn starts at the middle player.
 */
package com.weldetra.fefepicole.fefepicolekit.service.model

import com.weldetra.fefepicole.fefepicolekit.utils.uniqueVisibleCombos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class GameTest {
    private val ann = Player(name = "Ann")
    private val bob = Player(name = "Bob")
    private val cid = Player(name = "Cid")
    /**
     * The game starts at the middle player, so the wrap from the last player back to the first
     * shows within two calls.
     */
    private val game = Game(players = listOf(ann, bob, cid), firstPlayer = bob)

    @Test
    fun nextPlayerStartsAtTheFirstPlayerAndWraps() {
        assertEquals(bob, game.getCurrentPlayer())
        game.nextPlayer()
        assertEquals(cid, game.getCurrentPlayer())
        game.nextPlayer()
        assertEquals(ann, game.getCurrentPlayer())
    }

    @Test
    fun mistakeAndLoosedMakeTheCurrentPlayerDrinkAndWinTheOthers() {
        game.board.one.state = Card.State.Selected
        // A mistake gives the current player 3 drinks and turns the selected card back to Visible;
        // loosed(2) then brings that player to 5.
        game.mistake(3)
        assertEquals(Card.State.Visible, game.board.one.state)
        game.loosed(2)
        assertEquals(5, bob.numberOfDrinks)
        game.win(4)
        assertEquals(listOf(4, 5, 4), listOf(ann, bob, cid).map { it.numberOfDrinks })
        game.mistakeRate()
        // mistakeRate leaves the current player at 3, the value held before loosed(2).
        assertEquals(3, bob.numberOfDrinks)
        // Fewest drinks first; no drinks count as zero.
        assertEquals(listOf("Bob", "Ann", "Cid"), game.getLoosers().map { it.name })
        assertEquals(0, Player(name = "Dan").numberOfDrinks)
    }

    @Test
    fun lockCardsLocksOnlyTheSelectedOnes() {
        game.board.two.state = Card.State.Selected
        game.board.seven.state = Card.State.Selected
        game.lockCards()
        assertEquals(listOf("2", "7"), game.board.getLockedCards().map { it.number })
        assertEquals(7, game.board.getVisibleCards().size)
        assertTrue(game.board.getSelectedCards().isEmpty())
        game.resetBoard()
        assertEquals(9, game.board.getVisibleCards().size)
    }

    @Test
    fun hasAvailableCardSelectionLooksAtOneOrTwoVisibleCards() {
        // Only the cards worth 1, 3 and 9 stay visible: 4 = 1 + 3 and 12 = 3 + 9.
        game.board.cards.filter { it.value !in listOf(1, 3, 9) }.forEach { it.state = Card.State.Locked }
        assertTrue(game.hasAvailableCardSelection(4))
        assertTrue(game.hasAvailableCardSelection(12))
        // 1 + 3 + 9 would take three cards.
        assertFalse(game.hasAvailableCardSelection(13))
        // A sum of 2 would need the card worth 1 twice.
        assertFalse(game.hasAvailableCardSelection(2))
    }

    @Test
    fun uniqueVisibleCombosGivesDistinctSumsFromTwoToTwelve() {
        val cards = listOf(1, 3, 3, 9, 8).map { Card(number = "$it", value = it) }
        // The single cards give 3, 8 and 9, and the pairs give 4, 6, 9, 10, 11, 12 and 17. The
        // lone 1 and the 17 fall outside 2 to 12, and duplicates are dropped, which leaves the
        // listed sums.
        assertEquals(listOf(3, 4, 6, 8, 9, 10, 11, 12), cards.uniqueVisibleCombos())
    }

    @Test
    fun rollNumberOfDrinkStaysWithinOneToFive() {
        // Two thousand rolls make each value from 1 to 5 all but certain to show, and any value
        // outside that range would appear in the set.
        assertEquals((1..5).toSet(), (1..2000).map { game.rollNumberOfDrink() }.toSet())
    }

    @Test
    fun diceProviderHasAFaceForOneToSixOnly() {
        assertEquals(Game.Dice.Six, DiceProvider.with(6).value)
        // A face of 7 has no match, so the lookup throws NoSuchElementException.
        assertThrows(NoSuchElementException::class.java) { DiceProvider.with(7) }
    }
}
