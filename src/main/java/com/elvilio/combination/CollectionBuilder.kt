/*
 * Creates an empty collection and fills it with source items chosen by index.
 */
package com.elvilio.combination

interface CollectionBuilder<out T> {
    fun newCollection(initialCapacity: Int): T
    fun addItemByIndex(collection: @UnsafeVariance T, index: Int)
}
