/*
 * Thin top-level wrappers over standard library string and char-sequence functions. Each one
 * either fixes an argument to a constant or passes its arguments straight through. They share no
 * state and can be called in any order.
 */
@file:JvmName("AppStringsKt") // not "StringsKt": that would hide the standard library's own facade
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE") // compose runtime keeps PersistentCollection internal

package kotlin.text

import androidx.compose.runtime.external.kotlinx.collections.immutable.PersistentCollection

/**
 * If '!' is absent the whole string comes back, so "ab" gives "ab" while "a!b" gives "a".
 */
fun A(s: String): String = s.substringBefore('!')

fun B(s: String, delimiter: String): String = s.substringBefore(delimiter)

/**
 * Cuts at the last dot only, so "a.b.c" gives "a.b"; with no dot the input is returned unchanged.
 */
fun C(s: String): String = s.substringBeforeLast(".")

/**
 * Strings shorter than ten chars come back whole.
 */
fun D(s: String): String = s.take(10)

/**
 * Appends each char in order, changing the caller's builder in place.
 */
fun E(sequence: CharSequence, builder: PersistentCollection.Builder<Char>) {
    sequence.toCollection(builder)
}

fun a(s: String): Boolean = s.contains("1555", ignoreCase = true)

fun b(sequence: CharSequence, other: String): Boolean = sequence.contains(other)

fun c(s: String, c: Char): Boolean = s.contains(c)

/**
 * Empty input gives empty output.
 */
fun d(s: String): String = s.drop(1)

fun e(sequence: CharSequence): Boolean = sequence.endsWith(".xml")

fun f(sequence: CharSequence, c: Char): Boolean = sequence.endsWith(c)

fun g(s: String, suffix: String): Boolean = s.endsWith(suffix)

fun h(s: String?, other: String?): Boolean = s.equals(other, ignoreCase = true)

fun i(sequence: CharSequence): Int = sequence.indexOf("*")

// Bit 2 of defaultMask set means the start index falls back to 0
fun j(sequence: CharSequence, c: Char, startIndex: Int, defaultMask: Int): Int =
    sequence.indexOf(c, if ((defaultMask and 2) != 0) 0 else startIndex)

fun k(sequence: CharSequence): Int = sequence.lastIndexOf(')')

fun l(sequence: CharSequence, other: String): Int = sequence.lastIndexOf(other)

/**
 * Pads on the left only, so m("7", 3) gives "007"; strings already that long are unchanged.
 */
fun m(s: String, length: Int): String = s.padStart(length, '0')

/**
 * Compares length chars of s, starting at thisOffset, with the start of "Infinity", ignoring case;
 * the result is false if either range runs past its string.
 */
fun n(s: String, thisOffset: Int, length: Int): Boolean =
    s.regionMatches(thisOffset, "Infinity", 0, length, ignoreCase = true)

fun o(s: String): String = s.removePrefix("fb")

/**
 * An n of 0 gives an empty string; a negative n throws IllegalArgumentException.
 */
fun p(s: String, n: Int): String = s.repeat(n)

fun q(s: String, oldChar: Char, newChar: Char): String = s.replace(oldChar, newChar)

fun r(s: String, oldValue: String, newValue: String): String = s.replace(oldValue, newValue)

fun s(sequence: CharSequence, delimiters: CharArray): List<String> = sequence.split(*delimiters)

fun t(sequence: CharSequence, delimiters: Array<String>): List<String> = sequence.split(*delimiters)

fun u(sequence: CharSequence): Boolean = sequence.startsWith('-')

fun v(s: String, prefix: String): Boolean = s.startsWith(prefix)

fun w(s: String): String = s.substringAfter('$')

fun x(s: String, delimiter: String): String = s.substringAfter(delimiter)

/**
 * Gives "" when there is no dot, whereas z then returns the whole input: "tar" gives "" here and
 * "tar" in z.
 */
fun y(s: String): String = s.substringAfterLast('.', "")

fun z(s: String): String = s.substringAfterLast('.')
