/*
 * Builds the main activity's Compose UI from state holders that the caller owns. The call operator
 * puts the activity's celebration into LocalCelebration and then composes the body. The body shows
 * a full-screen spinner while the loading state is null. Once it holds a value, the body hands
 * that value, the activity's navigator, the incoming link events and several callbacks to
 * ClaimHost. A notice banner, the primer continue screen and the celebration host follow, each
 * depending on its own state.
 */
package app.sync

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.celebration.CelebrationHost
import app.celebration.LocalCelebration
import app.navigation.ClaimHost
import app.notice.NoticeBanner
import app.ui4.PrimerScreens
import androidx.compose.runtime.currentComposer
import app.theme.LocalAppColors
import ru.misaria.android.app.MainActivity

/**
 * Root content of [MainActivity]: a progress indicator until the start value is loaded, then the
 * navigation host, with the notice, primer banner and celebration overlays drawn on top.
 */
class MainContent(
    private val activity: MainActivity,
    private val loadingState: State<Any?>,
    private val navigationResult: MutableState<Any?>,
    private val noticeText: State<String?>,
    private val bannerVisible: MutableState<Boolean>,
) {
    /** The form the activity's content lambda (SwitchLambda kind 18) builds it in; [changed] is unused. */
    constructor(
        activity: MainActivity,
        loadingState: State<Any?>,
        navigationResult: MutableState<Any?>,
        noticeText: State<String?>,
        bannerVisible: MutableState<Boolean>,
        @Suppress("UNUSED_PARAMETER") changed: Int,
    ) : this(activity, loadingState, navigationResult, noticeText, bannerVisible)

    @Composable operator fun invoke() {
        // The celebration is provided around the whole body, so ClaimHost, the overlays and
        // CelebrationHost all read the same instance that the activity holds.
        CompositionLocalProvider(LocalCelebration provides activity.celebration) { MainBody() }
    }

    @Composable private fun LoadingIndicator() {
        Box(
            Modifier.fillMaxSize().background(LocalAppColors.current.background),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }

    @Composable
    private fun MainBody() {
        // Reading the value here subscribes this composable to the loading state, so the spinner
        // is replaced by the host on the first recomposition after a non-null value arrives.
        val value = loadingState.value
        if (value == null) LoadingIndicator() else {
            val navigator = activity.navigator
            val links = activity.incomingLinks.events
            val viewModel = activity.viewModel
            // Remembering the bound reference keyed on the view model keeps ClaimHost receiving
            // one stable callback across recompositions until the view model instance changes.
            val openLink = remember(viewModel) { viewModel::openLink }
            val analytics = activity.analytics
            val logNotification = activity.logNotification
            // Created once with no key; it only writes into the caller's navigationResult state,
            // so the caller sees each navigation result.
            val onResult = remember { { result: Any? -> navigationResult.value = result } }
            val celebration = activity.celebration
            val clearCelebration = remember(celebration) { celebration::clear }
            ClaimHost(
                navigator,
                value,
                links,
                openLink,
                analytics,
                logNotification,
                onResult,
                clearCelebration,
            )
        }
        // The banner is composed only while the notice text is non-null, and it leaves the
        // composition when the text becomes null again.
        noticeText.value?.let { text ->
            val notices = activity.notices
            val dismiss = remember(notices) { notices::dismiss }
            NoticeBanner(text, dismiss)
        }
        if (bannerVisible.value) {
            // Hiding the screen relies on clearing bannerVisible after the activity is told;
            // without that write, the continue screen would stay composed.
            val onDismiss = remember(activity) {
                {
                    activity.dismissBanner()
                    bannerVisible.value = false
                }
            }
            PrimerScreens.showContinueScreen(onDismiss, currentComposer, 0)
        }
        // Composed on every pass, in both the loading and the loaded state.
        CelebrationHost(activity.celebration)
    }
}
