@file:JvmName("AppRangesKt") // not "RangesKt": that would hide the standard library's own facade

package kotlin.ranges

/**
 * Values outside the range clamp to its nearest end, e.g. 15 in 0L..10L gives 10.
 */
fun a(value: Long, range: LongRange): Long = value.coerceIn(range)

fun b(range: IntRange, value: Long): Boolean = range.contains(value)

fun c(): ClosedFloatingPointRange<Float> = 0.0f..0.0f

fun d(range: IntRange, step: Int): IntProgression = range step step
