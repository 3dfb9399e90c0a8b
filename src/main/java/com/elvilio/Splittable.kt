package com.elvilio

/**
 * Something that can be cut into n parts which together cover the whole.
 */
interface Splittable<out T> {
    fun split(n: Int): List<T>
}
