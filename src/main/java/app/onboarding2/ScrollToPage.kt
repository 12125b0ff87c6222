package app.onboarding2

import androidx.compose.foundation.pager.PagerState

// Переход на страницу пейджера — с анимацией или сразу.
suspend fun scrollToPage(animated: Boolean, pagerState: PagerState, page: Int) {
    // The animated path suspends until the animation ends; the other jumps at once.
    if (animated) {
        pagerState.animateScrollToPage(page)
    } else {
        pagerState.scrollToPage(page)
    }
}
