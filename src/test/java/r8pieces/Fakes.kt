package r8pieces

import androidx.concurrent.futures.CallbackToFutureAdapter
import org.junit.Assert.assertEquals
import standin.Calls
import java.lang.reflect.Proxy

/** An interface's instance whose calls go to [answer]; equality is identity. */
inline fun <reified T> fake(noinline answer: (String, List<Any?>) -> Any? = { _, _ -> null }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { p, m, a ->
        when (m.name) {
            "equals" -> p === a!![0]
            "hashCode" -> System.identityHashCode(p)
            "toString" -> T::class.java.simpleName
            else -> answer(m.name, a?.toList() ?: listOf())
        }
    } as T

fun completer(): CallbackToFutureAdapter.Completer<Any?> {
    var completer: CallbackToFutureAdapter.Completer<Any?>? = null
    CallbackToFutureAdapter.getFuture<Any?> { completer = it; "test" }
    return completer!!
}

/** Asserts that exactly this one call reached the stand-ins since the last check. */
fun called(vararg call: Any?) {
    assertEquals(listOf(listOf(*call)), Calls.log.toList())
    Calls.log.clear()
}
