/*
 * Decodes an index array into a map: position i picks the key dataKeys[i], and encoded[i] picks
 * which of that key's listed values goes into a fresh HashMap.
 */
package com.elvilio.cartesian.encodable.decoders

class MaskDecoderMap<K, out V>(private val data: Map<K, List<V>>, private val dataKeys: List<K>)
    : MaskDecoder<Map<K, V>> {

    override fun decode(encoded: IntArray): Map<K, V> {
        return decodeToMap(encoded, HashMap())
    }

    private fun decodeToMap(encoded: IntArray, decoded: MutableMap<K, @UnsafeVariance V>)
            : MutableMap<K, @UnsafeVariance V> {
        // Loops over encoded rather than dataKeys, so a shorter array leaves later keys out.
        for (i in encoded.indices) {
            val key = keyByIndex(i)
            decoded[key] = get(data, key, encoded[i])
        }
        return decoded
    }

    private fun keyByIndex(index: Int) = dataKeys[index]

    /**
     * Throws if the key has no entry in data.
     */
    private operator fun get(map: Map<K, List<V>>, key: K, index: Int): V = map[key]!![index]

}
