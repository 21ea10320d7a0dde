/*
 * Checks which camera quirks DeviceQuirks.getAll reports for given Build values. Each quirks()
 * call loads the whole quirk package afresh through a child class loader, so classes that read
 * Build when first initialized see values just set through ShadowBuild. The default build is
 * expected to give no quirks, and one manufacturer and model pair exactly one.
 */
package r8pieces

import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks
import androidx.camera.core.impl.Quirk
import androidx.camera.core.impl.Quirks
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** DeviceQuirks.getAll lists the quirks that the Build values select. */
@RunWith(RobolectricTestRunner::class)
class DeviceQuirksTest {
    /** Builds the list anew, as a process start would: the quirk package is loaded again each call. */
    private fun quirks(): List<String> {
        val pkg = DeviceQuirks::class.java.packageName
        val parent = DeviceQuirks::class.java.classLoader!!
        val loader = object : ClassLoader(parent) {
            override fun loadClass(n: String, resolve: Boolean): Class<*> {
                if (!n.startsWith(pkg)) return super.loadClass(n, resolve)
                val bytes = parent.getResourceAsStream(n.replace('.', '/') + ".class")!!.readBytes()
                // findLoadedClass prevents defining the same class twice in one loader, which the
                // JVM rejects with a LinkageError.
                return findLoadedClass(n) ?: defineClass(n, bytes, 0, bytes.size)
            }
        }
        val all = loader.loadClass(DeviceQuirks::class.java.name).getMethod("getAll").invoke(null) as Quirks
        return all.getAll(Quirk::class.java).map { it.javaClass.simpleName }
    }

    @Test fun noQuirkByDefault() = assertEquals(listOf<String>(), quirks())

    @Test fun samsungA716() {
        ShadowBuild.setManufacturer("samsung")
        ShadowBuild.setModel("SM-A716B")
        assertEquals(listOf("StillCaptureFlashStopRepeatingQuirk"), quirks())
    }
}
