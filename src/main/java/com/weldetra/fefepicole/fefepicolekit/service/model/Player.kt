/*
 * Player keeps a name, an identifier and a list of drink counts whose sum is its numberOfDrinks,
 * and implements Parcelable by hand through its companion CREATOR.
 */
package com.weldetra.fefepicole.fefepicolekit.service.model

import android.os.Parcel
import android.os.Parcelable

import java.util.UUID

class Player(val identifier: String = UUID.randomUUID().toString(), var drinks: MutableList<Int> = mutableListOf(), val name: String) : Parcelable {

  val numberOfDrinks: Int
    get() {
      // An empty list returns 0 because reduce throws on an empty collection.
      if (this.drinks.isNullOrEmpty()) {
        return 0
      }
      return this.drinks.reduce { acc, i -> acc + i }
    }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // The write order must match the read order in createFromParcel: identifier, drinks, name.
    parcel.writeString(identifier)
    parcel.writeList(drinks)
    parcel.writeString(name)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<Player> {
    override fun createFromParcel(parcel: Parcel): Player {
      val identifier: String? = parcel.readString()
      val drinks: ArrayList<Int> = arrayListOf()
      parcel.readList(drinks, Int::class.java.classLoader)
      val name: String = parcel.readString()
      // A null identifier read from the parcel throws here.
      return Player(identifier = identifier!!, drinks = drinks, name = name)
    }

    override fun newArray(size: Int): Array<Player?> {
      return arrayOfNulls(size)
    }
  }
}
