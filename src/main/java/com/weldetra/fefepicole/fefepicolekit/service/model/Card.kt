/*
 * A card whose state can change, with a random UUID identifier by default; equality is by
 * reference because it is not a data class.
 */
package com.weldetra.fefepicole.fefepicolekit.service.model

import android.os.Parcelable

import java.util.UUID

import kotlinx.android.parcel.Parcelize

@Parcelize
class Card(val identifier: String = UUID.randomUUID().toString(),
           val number: String,
           val value: Int,
           var state: State = State.Visible
) : Parcelable {
    enum class State {
        Locked,
        Selected,
        Visible
    }
}
