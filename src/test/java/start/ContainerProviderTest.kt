package start

import app.di.ProviderSwitch
import app.lambdas.ComposerGroupHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class ContainerProviderTest {
    /** Counts how often each object is built, as AppContainer's switch would build it. */
    private class CountingContainer : ProviderSwitch {
        val built = IntArray(56)
        override fun create(id: Int): Any {
            built[id]++
            return Any()
        }
    }

    @Test
    fun eachProviderBuildsItsObjectOncePerContainer() {
        val container = CountingContainer()
        val startup = ComposerGroupHelper.provider(container, 0)
        val notices = ComposerGroupHelper.provider(container, 49)
        assertSame(startup.get(), startup.get())
        assertNotSame(startup.get(), notices.get())
        assertEquals(1, container.built[0])
        assertEquals(1, container.built[49])

        // Another container builds its own instance.
        val other = CountingContainer()
        assertNotSame(startup.get(), ComposerGroupHelper.provider(other, 0).get())
    }

    @Test
    fun generatedHashAndToStringHelpersMatchTheirDataClassForms() {
        // RippleAlpha's hash is the 31-based fold of its four alphas, written through mixHash.
        val folded = ((0.16f.hashCode() * 31 + 0.1f.hashCode()) * 31 + 0.08f.hashCode()) * 31 + 0.1f.hashCode()
        assertEquals(folded, app.ripple.RippleAlpha().hashCode())
        assertEquals("LibraryVersion{libraryName=core, version=1.2}", app.library.LibraryVersion("core", "1.2").toString())
    }
}
