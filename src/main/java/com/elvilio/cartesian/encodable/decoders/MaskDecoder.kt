/*
 * Turns an array of per-position indices into a decoded value of type T.
 */
package com.elvilio.cartesian.encodable.decoders

interface MaskDecoder<out T> {
    fun decode(encoded: IntArray): T
}
