package com.elvilio.combination

import com.elvilio.extensions.bitCount

/**
 * Each mask of the range picks the source items at its set bits: bit i set adds item i.
 */
class BinaryMaskIterator<out T>(range: LongRange, private val builder: CollectionBuilder<T>) : Iterator<T> {

    private val masks = range.iterator()

    override fun hasNext(): Boolean = masks.hasNext()

    override fun next(): T {
        var mask = masks.nextLong()
        val collection = builder.newCollection(mask.bitCount())
        var index = 0
        while (mask != 0L) {
            if (mask and 1L == 1L) builder.addItemByIndex(collection, index)
            mask = mask ushr 1
            index++
        }
        return collection
    }
}
