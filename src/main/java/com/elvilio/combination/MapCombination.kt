/*
 * Enumerates non-empty sub-maps of originData over a range of subset numbers, by default 1 up to
 * 2^n-1 for n entries.
 */
package com.elvilio.combination

class MapCombination<K, out V>(private val originData: Map<K, V>,
                               range: LongRange = LongRange(1L, originData.size.calculateCombinationsNumber()))
    : AbstractCombination<Map<K, V>>(range) {

    override fun iterator(): Iterator<Map<K, V>> {
        // The key list is copied from the map for each iterator, so builder indices follow the
        // map's own key order.
        return BinaryMaskIterator(range, MapBuilder(originData, originData.keys.toList()))
    }

    override fun subCombination(range: LongRange): Combination<Map<K, V>> {
        return MapCombination(originData, range)
    }

}
