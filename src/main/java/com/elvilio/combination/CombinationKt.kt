@file:JvmName("CombinationKt")

package com.elvilio.combination

import com.elvilio.extensions.pow

// Number of non-empty subsets of a set of this size.
fun Int.calculateCombinationsNumber(): Long = 2.pow(this) - 1
