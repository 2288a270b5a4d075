/*
 * Adds a list extension that returns the element before the last.
 */
@file:JvmName("UtilsKt")

package device.sdk.rfid.data.utils

import java.util.NoSuchElementException

fun <T> List<T>.secondLast(): T =
    if (isEmpty())
        throw NoSuchElementException("List is empty.")
    else
        this[this.lastIndex - 1]
