/*
 * Entry points that wrap a map or list in a combination over all its non-empty subsets.
 */
@file:JvmName("CombinationsBuilder")

package com.elvilio.combination

fun <K, V> combinationsOf(map: Map<K, V>): Combination<Map<K, V>> {
    return MapCombination(map)
}

fun <T> combinationsOf(list: List<T>): Combination<List<T>> {
    return ListCombination(list)
}
