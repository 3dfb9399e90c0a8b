/*
 * Sums each value combination of one or two cards and returns the distinct sums from 2 to 12, in
 * ascending order.
 */
package com.weldetra.fefepicole.fefepicolekit.utils

import com.weldetra.fefepicole.fefepicolekit.service.model.Card
import com.elvilio.combination.combinationsOf

fun List<Card>.uniqueVisibleCombos() =
    combinationsOf(this.map { it.value })
        .filter { it.size <= 2 }
        .map { it.reduce { acc, value -> acc + value } }
        .distinct()
        .filter { it in 2..12 }
        .sorted()
