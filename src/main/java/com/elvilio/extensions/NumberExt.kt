/*
 * Int and Long helpers for BigInteger conversion, powers and bit counting.
 */
package com.elvilio.extensions

import java.math.BigInteger
import kotlin.math.pow

fun Int.getBigInt(): BigInteger {
    return BigInteger.valueOf(this.toLong())
}

infix fun Int.pow(n: Int): Long {
    return this.toDouble().pow(n).toLong()
}

/**
 * Counts set bits of the two's-complement value, so -1L gives 64.
 */
fun Long.bitCount(): Int {
    return java.lang.Long.bitCount(this)
}
