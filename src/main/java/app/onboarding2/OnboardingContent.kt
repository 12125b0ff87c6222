package app.onboarding2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.assistant.ScreenContentLambda
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import kotlinx.coroutines.launch
import onboarding.onboardingPages

/**
 * The three onboarding pages in a pager, with skip and next/start: each shown page is reported
 * once, start on the last page (or skip) finishes onboarding.
 */
@Composable
fun OnboardingContent(
    state: OnboardingUiState,
    onEvent: (OnboardingEvent) -> Unit,
) {
    val pagerState = rememberPagerState { onboardingPages.size }
    val scope = rememberCoroutineScope()
    val step = pagerState.currentPage
    val last = step == onboardingPages.size - 1
    LaunchedEffect(step) { onEvent(PageViewed(step)) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.background)
            .windowInsetsPadding(WindowInsets.systemBars),
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.End) {
            // Skip finishes at the current page, marked as skipped; hidden on the last page.
            if (!last) {
                TextButton(onClick = { NavigateAction(step, 1) { it: Any? -> onEvent(it as OnboardingEvent) }.invoke() }, enabled = !state.finishing) {
                    ScreenContentLambda(18).invoke(this, currentComposer, 0)
                }
            }
        }
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { page ->
            Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp)) {
                Text(text = stringResource(onboardingPages[page].title), style = LocalTextStyles.current.headline)
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(onboardingPages[page].body),
                    color = LocalAppColors.current.textSecondary,
                    style = LocalTextStyles.current.body,
                )
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth().padding(top = 16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Image(
                        painter = painterResource(onboardingPages[page].image),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }
        // Next scrolls on; on the last page the same button finishes onboarding.
        Button(
            onClick = {
                BranchAction(last, { it: Any? -> onEvent(it as OnboardingEvent) }, step) { next: Any? ->
                    scope.launch { scrollToPage(true, pagerState, next as Int) }
                }.invoke()
            },
            enabled = !state.finishing,
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            content = onboardingButtonContent(0, last),
        )
    }
}
