package com.elvilio.combination

import com.elvilio.Splittable
import com.elvilio.extensions.pow

/**
 * combinationsNumber counts the items this combination yields over its range.
 */
interface Combination<out T> : Iterable<T>, Splittable<Combination<T>> {
    val combinationsNumber: Long
}

// Number of non-empty subsets of a set of this size.
fun Int.calculateCombinationsNumber(): Long = 2.pow(this) - 1
