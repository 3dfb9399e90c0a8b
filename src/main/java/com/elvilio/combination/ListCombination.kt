/*
 * Enumerates non-empty sublists of originData over a range of subset numbers; by default, three
 * items give the range 1..7. Subranges from split share the same source list.
 */
package com.elvilio.combination

class ListCombination<T>(private val originData: List<T>,
                         range: LongRange = LongRange(1L, originData.size.calculateCombinationsNumber()))
    : AbstractCombination<List<T>>(range) {

    override fun iterator(): Iterator<List<T>> {
        return BinaryMaskIterator(range, ListBuilder(originData))
    }

    override fun subCombination(range: LongRange): Combination<List<T>> {
        return ListCombination(originData, range)
    }

}
