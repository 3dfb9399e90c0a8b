/*
 * Builds list subsets: each new collection is an ArrayList, and an index adds originData's item at
 * that position, which is why the cast to a mutable collection holds.
 */
package com.elvilio.combination

class ListBuilder<T>(private val originData: List<T>) : CollectionBuilder<List<T>> {
    override fun newCollection(initialCapacity: Int): ArrayList<T> {
        return ArrayList(initialCapacity)
    }

    override fun addItemByIndex(collection: List<T>, index: Int) {
        (collection as MutableCollection<T>).add(originData[index])
    }
}
