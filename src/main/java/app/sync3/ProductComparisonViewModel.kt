package app.sync3

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.core.ScrollerPosition
import app.decor.DecorViewHelper
import app.navigation.NavigationController
import app.repo.RepositoryView

/**
 * The product comparison screen's ViewModel (ServiceFactory2 index 15): the comparison request
 * ([comparison] over the client-tool runner, the API and the sessions), the session state, and the
 * [navigator] its close and open-link events go through (app/assistant/ui/ChatActionHandler kind 2).
 */
class ProductComparisonViewModel(
    val savedStateHandle: SavedStateHandle,
    val comparison: DecorViewHelper,
    val sessions: RepositoryView,
    val sessionStatus: RepositoryView,
    val navigator: NavigationController,
    val analytics: ScrollerPosition,
) : ViewModel()
