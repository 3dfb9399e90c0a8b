/*
 * Multiplies converted elements into a BigInteger product, so the result cannot overflow Int.
 */
package com.elvilio.extensions

import java.math.BigInteger

inline fun<T>Iterable<T>.multiplyAll(converter: (T) -> Int): BigInteger {
    var isEmpty = true
    val multiplicationOfList = this.fold(1.getBigInt()) { acc, t ->
        isEmpty = false
        acc*converter(t).getBigInt()
        }
    // Empty input yields 0 rather than the fold seed of 1.
    if (isEmpty) return 0.getBigInt()
    return multiplicationOfList
}
