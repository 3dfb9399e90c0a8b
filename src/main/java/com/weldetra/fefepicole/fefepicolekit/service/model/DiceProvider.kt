/*
 * Pairs each Game.Dice face with its number 1 to 6 and a drawable. The six instances are shared in
 * the companion object, so callers look a face up by number or fetch it directly instead of
 * building new ones.
 */
package com.weldetra.fefepicole.fefepicolekit.service.model

import android.os.Parcelable
import android.support.annotation.DrawableRes

import com.weldetra.fefepicolekit.R

import kotlinx.android.parcel.Parcelize

@Parcelize
data class DiceProvider(
  val value: Game.Dice,
  val rawValue: Int,
  @DrawableRes val image: Int) : Parcelable {

  companion object {

    private val One = DiceProvider(Game.Dice.One, 1, R.drawable.dice_one_225x225)
    private val Two = DiceProvider(Game.Dice.Two, 2, R.drawable.dice_two_225x225)
    private val Three = DiceProvider(Game.Dice.Three, 3, R.drawable.dice_three_225x225)
    private val Four = DiceProvider(Game.Dice.Four, 4, R.drawable.dice_four_225x225)
    private val Five = DiceProvider(Game.Dice.Five, 5, R.drawable.dice_five_225x225)
    private val Six = DiceProvider(Game.Dice.Six, 6, R.drawable.dice_six_225x225)

    /**
     * Ordered by face value, and with searches this list, so a face left out here cannot be found
     * by number.
     */
    private val allValues = listOf(One, Two, Three, Four, Five, Six)

    /**
     * Takes the first entry whose rawValue matches, so any number outside 1 to 6, such as 0 or 7,
     * throws NoSuchElementException.
     */
    fun with(rawValue: Int): DiceProvider {
      return allValues.filter { it.rawValue == rawValue }.first()
    }

    fun getOne(): DiceProvider {
      return One
    }
    fun getTwo(): DiceProvider {
      return Two
    }
    fun getThree(): DiceProvider {
      return Three
    }
    fun getFour(): DiceProvider {
      return Four
    }
    fun getFive(): DiceProvider {
      return Five
    }
    fun getSix(): DiceProvider {
      return Six
    }
    fun getAllValues(): List<DiceProvider> {
      return allValues
    }


  }

}
