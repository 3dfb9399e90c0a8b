/*
 * Counts through every index tuple of a mixed-radix number, where position i runs from 0 to
 * bases[i]-1, starting at all zeros. next hands out one shared array, and hasNext advances it in
 * place, so a caller must copy each tuple before calling hasNext again.
 */
package com.elvilio.cartesian.encodable.encoders

class CombinationMask(bases: IntArray) : Iterator<IntArray> {

    private val bases: IntArray

    private val encoded: IntArray

    /**
     * True while the current tuple has not yet been returned by next.
     */
    private var hasNextElement = true

    /**
     * Set once increment has carried past the leftmost position, so later calls stop early.
     */
    private var exhausted = false

    init {
        this.bases = bases
        if (this.bases.isEmpty()) {
            throw RuntimeException("Empty array is not allowed")
        }
        encoded = IntArray(this.bases.size)
    }

    override fun hasNext(): Boolean {
        if (hasNextElement) {
            return true
        }
        if (exhausted) {
            return false
        }
        exhausted = increment(encoded)
        hasNextElement = !exhausted
        return hasNextElement
    }

    override fun next(): IntArray {
        hasNextElement = false
        return encoded
    }

    // Adds one to the mixed-radix number held in the array; returns true when it overflows.
    private fun increment(increment: IntArray) : Boolean {
        var elementIdx = increment.size - 1
        var increase = 1
        do {
            val intermediateValue = increment[elementIdx] + increase
            // With bases [2,3], [0,2] becomes [0,0] with carry 1, then [1,0].
            increment[elementIdx] = intermediateValue % bases[elementIdx]
            increase = intermediateValue / bases[elementIdx]
            elementIdx--
        } while (increase != 0 && elementIdx >= 0)
        // Only a carry out of position 0 counts as overflow, e.g. [1,2] with bases [2,3].
        return elementIdx < 0 && increase > 0
    }

}
