/*
 * Fixes the types of calls into the Kotlin map extensions and exposes them as short static methods
 * that add key–value pairs to a map.
 */
package kotlin.collections;

import androidx.compose.runtime.external.kotlinx.collections.immutable.PersistentMap;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.sequences.Sequence;

// Shared static entry points into the map extensions.
public final class MapsKt extends MapsKt___MapsKt {
    public static Map a(LinkedHashMap map, Pair pair) {
        // Returns a map with pair added, in which a key already present takes the new value.
        return MapsKt__MapsKt.plus(map, pair);
    }

    public static void b(PersistentMap.Builder builder, Iterable pairs) {
        // Pairs are put in order, so a later pair with a repeated key overwrites the earlier one.
        MapsKt__MapsKt.putAll(builder, pairs);
    }

    public static void c(PersistentMap.Builder builder, Sequence pairs) {
        MapsKt__MapsKt.putAll(builder, pairs);
    }

    public static void d(PersistentMap.Builder builder, Pair[] pairs) {
        MapsKt__MapsKt.putAll(builder, pairs);
    }

    private MapsKt() {}
}
