/*
 * Builds map subsets: an index picks a key from dataKeys, and that key with its value from
 * originData goes into the HashMap made by newCollection.
 */
package com.elvilio.combination

class MapBuilder<K, V>(private val originData: Map<K, V>, private val dataKeys: List<K>)
    : CollectionBuilder<Map<K, V>> {

    override fun newCollection(initialCapacity: Int): HashMap<K, V> {
        return HashMap(initialCapacity)
    }

    override fun addItemByIndex(collection: Map<K, V>, index: Int) {
        val key = dataKeys[index]
        (collection as MutableMap<K, V>)[key] = originData[key]!!
    }

}
