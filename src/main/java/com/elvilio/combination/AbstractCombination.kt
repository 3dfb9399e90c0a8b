/*
 * Keeps the index range a combination covers: its count is the range length, and split turns each
 * subrange into a new combination through subCombination.
 */
package com.elvilio.combination

import com.elvilio.extensions.rangeLength
import com.elvilio.extensions.split

abstract class AbstractCombination<out T>(protected val range: LongRange) : Combination<T> {

    override val combinationsNumber: Long = range.rangeLength()

    override fun split(n: Int): List<Combination<T>> {
        return range.split(n).map { subCombination(it) }
    }

    internal abstract fun subCombination(range: LongRange): Combination<T>

}
