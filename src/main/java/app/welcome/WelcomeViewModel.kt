package app.welcome

import androidx.lifecycle.ViewModel
import app.navigation.NavigatorWrapper

/** The welcome screen's ViewModel (ServiceFactory2 index 18): the navigation it leaves through. */
class WelcomeViewModel(
    val navigator: NavigatorWrapper,
) : ViewModel()
