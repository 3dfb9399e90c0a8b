/*
 * Decodes an index array by taking, from each inner list of data, the element at that position's
 * index.
 */
package com.elvilio.cartesian.encodable.decoders

class MaskDecoderList<out T>(private val data: List<List<T>>) : MaskDecoder<List<T>> {

    override fun decode(encoded: IntArray): List<T> {
        val resultList = ArrayList<T>(data.size)
        for (gradeIdx in data.indices) {
            // Needs at least data.size entries in encoded, and each must be a valid index into its
            // inner list.
            resultList.add(data[gradeIdx][encoded[gradeIdx]])
        }
        return resultList
    }

}
