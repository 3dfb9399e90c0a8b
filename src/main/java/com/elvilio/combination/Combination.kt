package com.elvilio.combination

import com.elvilio.Splittable

/**
 * combinationsNumber counts the items this combination yields over its range.
 */
interface Combination<out T> : Iterable<T>, Splittable<Combination<T>> {
    val combinationsNumber: Long
}
