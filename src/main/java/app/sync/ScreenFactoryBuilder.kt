/*
 * Hilt calls savedStateHandle and viewModelLifecycle on this builder before build, which then
 * makes a ScreenFactory from the container, the module and the stored handle; calling build
 * without an earlier savedStateHandle call throws.
 */
package app.sync

import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder

/** Hilt's ViewModel component builder for [FeatureFlagsRegistry]: one [ScreenFactory] per ViewModel. */
class ScreenFactoryBuilder(
    private val container: AppContainer,
    private val module: ScopeModule,
) : ViewModelComponentBuilder {
    private var savedState: SavedStateHandle? = null

    override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder = apply { savedState = handle }

    /**
     * The lifecycle is dropped, and returning this keeps Hilt's chained calls going.
     */
    override fun viewModelLifecycle(lifecycle: ViewModelLifecycle): ViewModelComponentBuilder = this

    override fun build(): ScreenFactory = ScreenFactory(container, module, savedState!!)
}
