package extras

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import app.shell.support.TaggedHolder
import app.sync.AppContainer
import app.sync.ScopeModule
import app.sync.ScreenFactory

/**
 * Builds the screens' ViewModels: each creation gets its own [ScreenFactory] over the container
 * and scope module [holder] carries (primary, secondary) and the SavedStateHandle of the extras,
 * and asks that factory's provider for the class.
 */
class ExtrasViewModelFactory(
    val kind: Int,
    val holder: TaggedHolder,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        val screens = ScreenFactory(holder.primary as AppContainer, holder.secondary as ScopeModule, extras.createSavedStateHandle())
        val provider = screens.viewModels[modelClass.name]
            ?: throw IllegalStateException("Expected the ViewModel class ${modelClass.name} to be available in the map of ScreenFactory but none was found.")
        @Suppress("UNCHECKED_CAST")
        return provider.get() as T
    }
}
