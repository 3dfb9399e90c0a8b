/*
 * Lazily splits a LongRange into n consecutive chunks, each sized by integer-dividing the
 * remaining length by the number of chunks still to come.
 */
package com.elvilio.extensions

fun LongRange.split(n: Int): Iterable<LongRange> {
    if (n < 1) throw IllegalArgumentException("Cannot split by $n. Valid values are greater 0")
    val source = this
    return Iterable {
        object : Iterator<LongRange> {
            private var chunk = 0
            private var first = source.first

            override fun hasNext(): Boolean = chunk < n
            override fun next(): LongRange {
                val _first = first
                // each chunk takes an equal share of what is left of the range
                val size = (_first..source.last).rangeLength() / (n - chunk++)
                first += size

                // For example, 0..9 split by 3 gives 0 until 3, 3 until 6 and 6 until 10, so the
                // last chunk takes the remainder.
                return _first until _first + size
            }
        }
    }
}

internal fun LongRange.rangeLength() : Long {
    return this.last - this.first + 1
}
