/*
 * Fixes some arguments of calls into the Kotlin array extensions and exposes them as short static
 * methods that forward to copyInto, drop, fill, joinTo, joinToString, sortWith or sortedWith.
 */
package kotlin.collections;

import com.appsflyer.internal.AFc1rSDK$1;

import java.util.Comparator;
import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.internal.Symbol;

// Shared static entry points into the array extensions; a defaultsMask names, bit by parameter as in the library's $default methods, the parameters that take their defaults.
public final class ArraysKt extends ArraysKt___ArraysKt {
    /**
     * Copies source[startIndex until endIndex] to destination from destinationOffset, e.g. start
     * 2, end 5 and offset 0 fill destination[0..2]; copyInto throws if destination lacks room.
     */
    public static void a(char[] source, char[] destination, int destinationOffset, int startIndex, int endIndex) {
        ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
    }

    /**
     * Always writes to the start of destination.
     */
    public static void b(float[] source, float[] destination, int startIndex, int endIndex) {
        ArraysKt___ArraysJvmKt.copyInto(source, destination, 0, startIndex, endIndex);
    }

    public static void c(int[] source, int[] destination, int destinationOffset, int startIndex, int endIndex) {
        ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
    }

    public static void d(long[] source, long[] destination, int destinationOffset, int startIndex, int endIndex) {
        ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
    }

    public static void e(short[] source, short[] destination, int destinationOffset, int startIndex, int endIndex) {
        ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
    }

    /**
     * Copies the first endIndex ints to the start of destination.
     */
    public static void f(int[] source, int[] destination, int endIndex) {
        ArraysKt___ArraysJvmKt.copyInto(source, destination, 0, 0, endIndex);
    }

    /**
     * Bit 8 replaces endIndex with source.length, e.g. a 4-element source with mask 8 copies all
     * four values, while mask 0 uses endIndex as given.
     */
    public static float[] g(float[] source, float[] destination, int endIndex, int defaultsMask) {
        return ArraysKt___ArraysJvmKt.copyInto(source, destination, 0, 0, (defaultsMask & 8) != 0 ? source.length : endIndex);
    }

    /**
     * Bit 2 forces offset 0 and bit 8 forces the full length, so mask 10 copies the whole source
     * to the start of destination, whatever ints are passed.
     */
    public static Object[] h(Object[] source, Object[] destination, int destinationOffset, int endIndex, int defaultsMask) {
        return ArraysKt___ArraysJvmKt.copyInto(source, destination, (defaultsMask & 2) != 0 ? 0 : destinationOffset, 0, (defaultsMask & 8) != 0 ? source.length : endIndex);
    }

    public static List i(Object[] array) {
        // Returns all elements but the first two; an array shorter than two gives an empty list.
        return ArraysKt___ArraysKt.drop(array, 2);
    }

    /**
     * Clears the range fromIndex until toIndex to null.
     */
    public static void j(Object[] array, int fromIndex, int toIndex) {
        ArraysKt___ArraysJvmKt.fill(array, null, fromIndex, toIndex);
    }

    public static void k(float[] array) {
        ArraysKt___ArraysJvmKt.fill(array, 0.0F, 0, array.length);
    }

    public static void l(int[] array) {
        // Fills every slot with -1, not 0.
        ArraysKt___ArraysJvmKt.fill(array, -1, 0, array.length);
    }

    public static void m(Object[] array, Symbol symbol) {
        ArraysKt___ArraysJvmKt.fill(array, symbol, 0, array.length);
    }

    public static void n(Object[] array, StringBuilder buffer, Function1 transform) {
        // Appends the elements as "<a, b, c>" with no limit, passing each element through
        // transform.
        ArraysKt___ArraysKt.joinTo(array, buffer, ", ", "<", ">", -1, "...", transform);
    }

    /**
     * Bit 1 picks ", " over separator, e.g. mask 31 gives a ", " separator, empty prefix and
     * postfix, no limit and "..." as the truncation mark.
     */
    public static String o(Object[] array, String separator, int defaultsMask) {
        return ArraysKt___ArraysKt.joinToString(array, (defaultsMask & 1) != 0 ? ", " : separator, (defaultsMask & 2) != 0 ? "" : null,
                (defaultsMask & 4) != 0 ? "" : null, (defaultsMask & 8) != 0 ? -1 : 0, (defaultsMask & 16) != 0 ? "..." : null, null);
    }

    public static void p(Object[] array, Comparator comparator, int toIndex) {
        // Sorts only the elements 0 until toIndex in place; the later elements keep their order.
        ArraysKt___ArraysJvmKt.sortWith(array, comparator, 0, toIndex);
    }

    public static List q(Object[] array, AFc1rSDK$1 comparator) {
        // Returns the elements as a sorted list and leaves the array order unchanged.
        return ArraysKt___ArraysKt.sortedWith(array, comparator);
    }

    private ArraysKt() {}
}
