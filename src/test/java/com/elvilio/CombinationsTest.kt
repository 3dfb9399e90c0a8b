/*
 * Checks the combination utilities on small fixed inputs. combinationsOf turns a list or map into
 * the non-empty subsets picked by each bit mask, and split cuts that mask range into parts whose
 * outputs join back into the whole. CombinationMask with a decoder walks a mixed-radix product,
 * and multiplyAll folds a product. Each test builds its own input, so the tests share no state and
 * their order does not matter.
 */
package com.elvilio

import com.elvilio.cartesian.encodable.decoders.MaskDecoderList
import com.elvilio.cartesian.encodable.decoders.MaskDecoderMap
import com.elvilio.cartesian.encodable.encoders.CombinationMask
import com.elvilio.combination.combinationsOf
import com.elvilio.extensions.multiplyAll
import com.elvilio.extensions.split
import org.junit.Assert.assertEquals
import org.junit.Test

class CombinationsTest {

    @Test
    fun combinationsOfListYieldsEveryNonEmptySubsetByMask() {
        val combination = combinationsOf(listOf("a", "b", "c"))
        // Three items give the masks 1 to 7, that is 2^3 - 1 non-empty subsets; mask 0, the empty
        // subset, is not counted.
        assertEquals(7L, combination.combinationsNumber)
        // The order follows the mask value: mask 3 is binary 011, so bits 0 and 1 pick "a" and
        // "b", and mask 5 (101) picks "a" and "c".
        assertEquals(listOf(listOf("a"), listOf("b"), listOf("a", "b"), listOf("c"), listOf("a", "c"),
                listOf("b", "c"), listOf("a", "b", "c")), combination.toList())
    }

    @Test
    fun combinationsOfMapYieldsEveryNonEmptySubMap() {
        val subMaps = combinationsOf(mapOf("x" to 1, "y" to 2)).toList()
        assertEquals(listOf(mapOf("x" to 1), mapOf("y" to 2), mapOf("x" to 1, "y" to 2)), subMaps)
    }

    @Test
    fun splitCutsTheMasksIntoPartsThatTogetherYieldTheWhole() {
        val whole = combinationsOf(listOf(1, 2, 3, 4))
        // Four items give 15 masks; cut into 4 parts they fall as 3 + 4 + 4 + 4, so the short part
        // comes first.
        val parts = whole.split(4)
        assertEquals(listOf(3L, 4L, 4L, 4L), parts.map { it.combinationsNumber })
        // Flattening the parts in order must give back the whole sequence, so each part is a
        // contiguous run and keeps the mask order.
        assertEquals(whole.toList(), parts.flatMap { it.toList() })
        // More parts than masks: exactly n parts, the first ones empty.
        assertEquals(listOf(0, 0, 1), combinationsOf(listOf(1)).split(3).map { it.count() })
    }

    /**
     * Zero parts is rejected with IllegalArgumentException rather than answered with an empty
     * list.
     */
    @Test(expected = IllegalArgumentException::class)
    fun splitRefusesZeroParts() {
        (1L..10L).split(0)
    }

    @Test
    fun combinationMaskWithDecodersGivesTheCartesianProduct() {
        val lists = listOf(listOf("a", "b"), listOf(1, 2, 3))
        val decoder = MaskDecoderList(lists)
        // With bases 2 and 3 the masks count like a two-digit number whose last digit turns
        // fastest, giving 2 * 3 = 6 entries that each take one index into each list.
        val product = CombinationMask(intArrayOf(2, 3)).asSequence().map { decoder.decode(it) }.toList()
        assertEquals(listOf(listOf("a", 1), listOf("a", 2), listOf("a", 3), listOf("b", 1), listOf("b", 2),
                listOf("b", 3)), product)

        val keys = listOf("size", "colour")
        // The key list fixes which base goes with which map entry: base 2 lines up with "size" and
        // base 1 with "colour".
        val mapDecoder = MaskDecoderMap(mapOf("size" to listOf("S", "L"), "colour" to listOf("red")), keys)
        val maps = CombinationMask(intArrayOf(2, 1)).asSequence().map { mapDecoder.decode(it) }.toList()
        assertEquals(listOf(mapOf("size" to "S", "colour" to "red"), mapOf("size" to "L", "colour" to "red")), maps)
    }

    @Test(expected = RuntimeException::class)
    fun combinationMaskRefusesNoBases() {
        CombinationMask(intArrayOf())
    }

    @Test
    fun multiplyAllMultipliesAndGivesZeroWhenEmpty() {
        assertEquals(24L, listOf(2, 3, 4).multiplyAll { it }.toLong())
        // An empty list multiplies to 0, not to 1.
        assertEquals(0L, emptyList<Int>().multiplyAll { it }.toLong())
    }
}
