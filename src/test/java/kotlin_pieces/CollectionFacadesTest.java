/*
 * Fixes the results of the one-letter static members of ArraysKt, CollectionsKt and MapsKt, one
 * test per class. Each step calls a member on small literals and asserts the exact array, list,
 * set, map or string afterwards, so a behaviour change fails at the line that used it. Persistent
 * set and map builders from ExtensionsKt serve as mutable targets, Symbol values fill an object
 * array, and an anonymous AFc1rSDK$1 subclass supplies an ascending integer comparison.
 */
package kotlin_pieces;

import static org.junit.Assert.*;

import androidx.compose.runtime.external.kotlinx.collections.immutable.ExtensionsKt;
import androidx.compose.runtime.external.kotlinx.collections.immutable.PersistentMap;
import androidx.compose.runtime.external.kotlinx.collections.immutable.PersistentSet;
import com.appsflyer.internal.AFc1rSDK$1;
import java.util.*;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.internal.Symbol;
import org.junit.Test;

public class CollectionFacadesTest {
    @Test public void arraysKt() {
        char[] c = new char[3];
        // With arguments 1, 0, 2 the test expects c to become {0, 'x', 'y'}, and a 5 with a
        // one-element source to throw IndexOutOfBoundsException.
        ArraysKt.a("xyz".toCharArray(), c, 1, 0, 2);
        assertArrayEquals(new char[]{0, 'x', 'y'}, c);
        assertThrows(IndexOutOfBoundsException.class, () -> ArraysKt.a(new char[1], c, 0, 0, 5));
        float[] f = new float[2];
        ArraysKt.b(new float[]{1, 2, 3}, f, 1, 3);
        assertArrayEquals(new float[]{2, 3}, f, 0);
        int[] i = new int[3];
        ArraysKt.c(new int[]{1, 2}, i, 1, 0, 2);
        assertArrayEquals(new int[]{0, 1, 2}, i);
        long[] l = new long[2];
        ArraysKt.d(new long[]{7}, l, 1, 0, 1);
        assertArrayEquals(new long[]{0, 7}, l);
        short[] s = new short[1];
        ArraysKt.e(new short[]{4, 5}, s, 0, 1, 2);
        assertArrayEquals(new short[]{5}, s);
        int[] f2 = {9, 9, 9};
        ArraysKt.f(new int[]{1, 2, 3}, f2, 2);
        assertArrayEquals(new int[]{1, 2, 9}, f2);
        float[] g = new float[3];
        // g is expected to return the very array passed in; with last argument 0 only the first
        // value arrives, with 8 all three do.
        assertSame(g, ArraysKt.g(new float[]{1, 2, 3}, g, 1, 0));
        assertArrayEquals(new float[]{1, 0, 0}, g, 0);
        ArraysKt.g(new float[]{1, 2, 3}, g, 1, 8);
        assertArrayEquals(new float[]{1, 2, 3}, g, 0);
        Object[] h = new Object[3];
        // The first call expects "a" and "b" at indices 1 and 2; the second expects "c" at index 0
        // with the earlier values kept.
        ArraysKt.h(new Object[]{"a", "b"}, h, 1, 1, 8);
        assertArrayEquals(new Object[]{null, "a", "b"}, h);
        ArraysKt.h(new Object[]{"c"}, h, 2, 0, 10);
        assertArrayEquals(new Object[]{"c", "a", "b"}, h);
        // Expected [3] for three elements and an empty list for one.
        assertEquals(List.of(3), ArraysKt.i(new Object[]{1, 2, 3}));
        assertEquals(List.of(), ArraysKt.i(new Object[]{1}));
        Object[] j = {1, 2, 3, 4};
        ArraysKt.j(j, 1, 3);
        assertArrayEquals(new Object[]{1, null, null, 4}, j);
        float[] k = {1, 2};
        ArraysKt.k(k);
        assertArrayEquals(new float[]{0, 0}, k, 0);
        int[] ls = {3, 4};
        ArraysKt.l(ls);
        assertArrayEquals(new int[]{-1, -1}, ls);
        Object[] m = new Object[2];
        Symbol sym = new Symbol("S");
        ArraysKt.m(m, sym);
        assertArrayEquals(new Object[]{sym, sym}, m);
        StringBuilder sb = new StringBuilder();
        ArraysKt.n(new Object[]{"a", "b"}, sb, x -> x);
        assertEquals("<a, b>", sb.toString());
        // The same call is expected to give "a-b" with 62 as the last argument and "a, b" with 63.
        assertEquals("a-b", ArraysKt.o(new Object[]{"a", "b"}, "-", 62));
        assertEquals("a, b", ArraysKt.o(new Object[]{"a", "b"}, "-", 63));
        Object[] p = {3, 2, 1, 0};
        // Only the first three elements are expected in order; the trailing 0 stays last.
        ArraysKt.p(p, Comparator.naturalOrder(), 3);
        assertArrayEquals(new Object[]{1, 2, 3, 0}, p);
        assertEquals(List.of(1, 2), ArraysKt.q(new Object[]{2, 1}, new AFc1rSDK$1() {
            public int compare(Object a, Object b) { return (Integer) a - (Integer) b; }
        }));
    }

    @Test public void collectionsKt() {
        List<Object> c = new ArrayList<>();
        CollectionsKt.a(c, List.of(1));
        CollectionsKt.b(c, SequencesKt.sequenceOf(2));
        CollectionsKt.c(c, new Object[]{3, 3});
        assertEquals(List.of(1, 2, 3, 3), c);
        // For [1, 3, 5], d is expected to give 2 for the present 5 and -2 for the absent 2.
        assertEquals(2, CollectionsKt.d(List.of(1, 3, 5), 5));
        assertEquals(-2, CollectionsKt.d(List.of(1, 3, 5), 2));
        assertEquals(1, CollectionsKt.e(List.of(1, 3, 5), x -> (Integer) x - 3));
        assertEquals(2, CollectionsKt.f(Set.of(1, 2)));
        // c holds 1, 2, 3, 3 at this point, and f over an iterable of it is expected to give 10.
        assertEquals(10, CollectionsKt.f(() -> c.iterator()));
        assertTrue(CollectionsKt.g(c, 2));
        assertThrows(NoSuchElementException.class, () -> CollectionsKt.h(Set.of()));
        assertNull(CollectionsKt.i(new LinkedHashSet()));
        assertEquals(List.of(1, 2), CollectionsKt.j(new ArrayList<>(List.of(List.of(1), List.of(2)))));
        StringBuilder sb = new StringBuilder();
        assertSame(sb, CollectionsKt.k(List.of(1, 2), sb, "/"));
        assertEquals("1/2", sb.toString());
        assertEquals("[1;2]", CollectionsKt.l(List.of(1, 2), ";", "[", "]", null, 56));
        assertEquals("1, 2", CollectionsKt.l(List.of(1, 2), ";", "[", "]", x -> "?", 63));
        assertNull(CollectionsKt.m(new ArrayList()));
        assertEquals(1, CollectionsKt.n(new ArrayList<>(List.of(3, 1, 2))));
        assertNull(CollectionsKt.n(new ArrayList()));
        // The builder starts as {1, 2, 3}; after o with x > 2 and s with [2, 3], it is expected to
        // hold only 2.
        PersistentSet.Builder b = ExtensionsKt.persistentSetOf(1, 2, 3).builder();
        CollectionsKt.o(b, x -> (Integer) x > 2);
        CollectionsKt.s(b, List.of(2, 3));
        assertEquals(Set.of(2), b);
        // r starts as [1, 1, 2, 3, 4, 5]; after p, q and r with 1, 2 and 3, only [4, 5] is
        // expected, so both 1s go.
        List<Object> r = new ArrayList<>(List.of(1, 1, 2, 3, 4, 5));
        CollectionsKt.p(r, List.of(1));
        CollectionsKt.q(r, SequencesKt.sequenceOf(2));
        CollectionsKt.r(r, new Object[]{3});
        assertEquals(List.of(4, 5), r);
        Set<Object> t = new HashSet<>(Set.of(1, 2));
        CollectionsKt.t(t, x -> (Integer) x > 1);
        assertEquals(Set.of(2), t);
        // Adding 3 to the returned set must leave t as {2}, so u is expected to give a separate
        // set.
        Set<Object> u = CollectionsKt.u(t);
        u.add(3);
        assertEquals(Set.of(2), t);
        List<Object> w = new ArrayList<>();
        // Each list handed to the lambda is copied at once so the recorded content is fixed; from
        // {1, 2, 3} the expected result is [[1, 2], [2, 3]].
        CollectionsKt.v(new TreeSet<>(Set.of(3, 1, 2)), x -> w.add(new ArrayList<>((List) x)));
        assertEquals(List.of(List.of(1, 2), List.of(2, 3)), w);
        // With three numbers and two strings, two pairs are expected, so the longer list's extra
        // element is dropped.
        assertEquals(List.of(new Pair(1, "a"), new Pair(2, "b")), CollectionsKt.w(List.of(1, 2, 3), new ArrayList<>(List.of("a", "b"))));
    }

    @Test public void mapsKt() {
        LinkedHashMap<Object, Object> a = new LinkedHashMap<>(Map.of(1, "a"));
        // The returned map is expected to map 1 to "b" while a itself keeps "a".
        assertEquals(Map.of(1, "b"), MapsKt.a(a, new Pair(1, "b")));
        assertEquals(Map.of(1, "a"), a);
        PersistentMap.Builder m = ExtensionsKt.persistentMapOf().builder();
        // With the key 1 given twice, the later value "b" is expected to remain.
        MapsKt.b(m, List.of(new Pair(1, "a"), new Pair(1, "b")));
        MapsKt.c(m, SequencesKt.sequenceOf(new Pair(2, "c")));
        MapsKt.d(m, new Pair[]{new Pair(3, "d")});
        assertEquals(Map.of(1, "b", 2, "c", 3, "d"), m);
    }
}
