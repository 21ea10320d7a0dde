/*
 * Fixes the results of four one-letter members of kotlin.ranges and of many single-letter
 * top-level text functions, each called on short literals. Results are grouped into pairs and
 * lists, so one assertion checks several calls at once and a mismatch shows the whole group. A
 * persistent list builder serves as the target collection for E.
 */
@file:Suppress("INVISIBLE_REFERENCE") // compose runtime keeps its persistent collections internal

package kotlin_pieces

import androidx.compose.runtime.external.kotlinx.collections.immutable.persistentListOf
import org.junit.Assert.*
import org.junit.Test

class TextRangesTest {
    @Test fun ranges() {
        assertEquals(10L, kotlin.ranges.a(15L, 0L..10L))
        assertTrue(kotlin.ranges.b(1..3, 2L))
        assertEquals(0.0f..0.0f, kotlin.ranges.c())
        assertEquals(listOf(1, 3, 5), kotlin.ranges.d(1..6, 2).toList())
    }

    @Test fun text() {
        assertEquals("ab" to "ab", A("ab!c") to A("ab"))
        assertEquals("a", B("a::b", "::"))
        assertEquals("a.b", C("a.b.c"))
        assertEquals("0123456789" to "abc", D("0123456789x") to D("abc"))
        val builder = persistentListOf<Char>().builder()
        E("ab", builder)
        assertEquals(listOf('a', 'b'), builder)
        assertTrue(a("+1555x") && b("abc", "bc") && c("ab", 'b') && e("a.xml") && f("ab", 'b') && g("ab", "b"))
        assertEquals("bc", d("abc"))
        assertTrue(h(null, null) && h("A", "a") && !h("a", null))
        // Compared as a whole: i, j, k and l are expected to give 1, 0, 1 and 2 in that order.
        assertEquals(listOf(1, 0, 1, 2), listOf(i("a*"), j("ab", 'a', 5, 2), k("()"), l("abab", "ab")))
        assertEquals("007" to "1234", m("7", 3) to m("1234", 3))
        assertTrue(n("xinf", 1, 3) && !n("x", 5, 3))
        assertEquals("x", o("fbx"))
        assertEquals("" to "abab", p("ab", 0) to p("ab", 2))
        assertEquals("b-b" to "xx", q("bab", 'a', '-') to r("aa", "a", "x"))
        assertEquals(listOf("a", "b", "c"), s("a,b;c", charArrayOf(',', ';')))
        assertEquals(listOf("a", "b"), t("a::b", arrayOf("::")))
        assertTrue(u("-1") && v("ab", "a"))
        assertEquals("b" to "b", w("a\$b") to x("a--b", "--"))
        // Expected c and empty for y, and c and abc for z, on inputs with and without dots.
        assertEquals(listOf("c", "", "c", "abc"), listOf(y("a.b.c"), y("abc"), z("a.b.c"), z("abc")))
    }
}
