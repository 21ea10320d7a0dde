/*
 * Fixes some arguments of calls into the Kotlin collection extensions and exposes them as short
 * static methods covering adding, removing and retaining elements, binary search, first, last and
 * min lookups, joining, flattening, windowing and zipping.
 */
package kotlin.collections;

import androidx.compose.runtime.external.kotlinx.collections.immutable.PersistentSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

// Shared static entry points into the collection extensions; a defaultsMask names, bit by parameter as in the library's $default methods, the parameters that take their defaults.
public final class CollectionsKt extends CollectionsKt___CollectionsKt {
    public static void a(Collection collection, Iterable elements) {
        CollectionsKt__MutableCollectionsKt.addAll(collection, elements);
    }

    public static void b(Collection collection, Sequence elements) {
        CollectionsKt__MutableCollectionsKt.addAll(collection, elements);
    }

    public static void c(Collection collection, Object[] elements) {
        CollectionsKt__MutableCollectionsKt.addAll(collection, elements);
    }

    public static int d(List list, Integer element) {
        // Searches the whole list, which must be sorted ascending, and returns the index of
        // element or minus the insertion point minus one, e.g. -3 when element belongs at index 2.
        return CollectionsKt__CollectionsKt.binarySearch(list, element, 0, list.size());
    }

    public static int e(List list, Function1 comparison) {
        // comparison returns zero for the wanted item, negative when that item lies after the one
        // tested and positive when it lies before; the list must be ordered to match.
        return CollectionsKt__CollectionsKt.binarySearch(list, 0, list.size(), comparison);
    }

    public static int f(Iterable iterable) {
        // Gives the real size for a Collection and 10 for any other Iterable, as a capacity hint.
        return CollectionsKt__IterablesKt.collectionSizeOrDefault(iterable, 10);
    }

    public static boolean g(Iterable iterable, Serializable element) {
        return CollectionsKt___CollectionsKt.contains(iterable, element);
    }

    public static Object h(Set set) {
        // Throws NoSuchElementException on an empty set, whereas i returns null in that case.
        return CollectionsKt___CollectionsKt.first(set);
    }

    public static Object i(LinkedHashSet set) {
        return CollectionsKt___CollectionsKt.firstOrNull(set);
    }

    public static List j(ArrayList lists) {
        return CollectionsKt__IterablesKt.flatten(lists);
    }

    public static Appendable k(Iterable iterable, StringBuilder buffer, String separator) {
        // Joins with no prefix, postfix, limit or transform.
        return CollectionsKt___CollectionsKt.joinTo(iterable, buffer, separator, "", "", -1, "...", null);
    }

    public static String l(Iterable iterable, String separator, String prefix, String postfix, Function1 transform, int defaultsMask) {
        // Each low bit picks a default: 1 gives a ", " separator, 2 an empty prefix, 4 an empty
        // postfix, 16 the "..." mark and 32 no transform, e.g. mask 6 keeps separator but drops
        // prefix and postfix.
        return CollectionsKt___CollectionsKt.joinToString(iterable, (defaultsMask & 1) != 0 ? ", " : separator, (defaultsMask & 2) != 0 ? "" : prefix,
                (defaultsMask & 4) != 0 ? "" : postfix, (defaultsMask & 8) != 0 ? -1 : 0, (defaultsMask & 16) != 0 ? "..." : null, (defaultsMask & 32) != 0 ? null : transform);
    }

    public static Object m(ArrayList list) {
        return CollectionsKt___CollectionsKt.lastOrNull(list);
    }

    public static Comparable n(ArrayList list) {
        // Returns null for an empty list.
        return CollectionsKt___CollectionsKt.minOrNull((Iterable<Comparable>) list);
    }

    public static void o(PersistentSet.Builder builder, Function1 predicate) {
        CollectionsKt__MutableCollectionsKt.removeAll(builder, predicate);
    }

    public static void p(Collection collection, Iterable elements) {
        CollectionsKt__MutableCollectionsKt.removeAll(collection, elements);
    }

    public static void q(Collection collection, Sequence elements) {
        CollectionsKt__MutableCollectionsKt.removeAll(collection, elements);
    }

    public static void r(Collection collection, Object[] elements) {
        CollectionsKt__MutableCollectionsKt.removeAll(collection, elements);
    }

    public static void s(PersistentSet.Builder builder, Iterable elements) {
        CollectionsKt__MutableCollectionsKt.retainAll(builder, elements);
    }

    public static void t(Set set, Function1 predicate) {
        CollectionsKt__MutableCollectionsKt.retainAll(set, predicate);
    }

    public static Set u(Set set) {
        return CollectionsKt___CollectionsKt.toMutableSet(set);
    }

    public static void v(TreeSet set, Function1 transform) {
        // Calls transform on each pair of neighbours in sorted order, e.g. {1, 3, 7} gives [1, 3]
        // and [3, 7]; a set with fewer than two elements gives no call.
        CollectionsKt___CollectionsKt.windowed(set, 2, 1, false, transform);
    }

    public static List w(Iterable iterable, ArrayList other) {
        // Pairs elements by position and stops at the shorter of the two.
        return CollectionsKt___CollectionsKt.zip(iterable, other);
    }

    private CollectionsKt() {}
}
