package app.data.query

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ComposeStringsHelper
import app.navigation.NavigationEntry
import app.prefs.Preferences
import app.repo.RepositoryHolder
import app.repo.RepositoryView
import app.tasks.StateTask
import app.utils.DecorViewHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CodeViewModel(
    val savedStateHandle: SavedStateHandle,
    repositoryHolder: RepositoryHolder,
    val codeRepository: RepositoryView,
    val preferences: Preferences,
    val tokenSource: RepositoryView,
    val clock: NavigationEntry,
    val navigator: ComposeStringsHelper,
    val logger: DecorViewHelper,
) : ViewModel() {
    /**
     * attempts starts at zero for each new ViewModel and is not kept in the saved state.
     */
    var attempts: Int = 0

    val uiState: MutableStateFlow<CodeUiState> = MutableStateFlow(
        CodeUiState(
            email = "",
            length = 4,
            resendAt = savedStateHandle.get<Long>("retryAt") ?: 0L,
            resent = false,
            busy = false,
            error = null,
        )
    )
    val uiStateFlow: StateFlow<CodeUiState> = uiState.asStateFlow()

    init {
        val sessions = repositoryHolder.repository.sessions
        // Sessions are collected in viewModelScope, so collection stops when the ViewModel is
        // cleared.
        sessions.onEach(StateTask(this, 3)).launchIn(viewModelScope)
    }
}
