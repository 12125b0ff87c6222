package onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.vffin.browsershell.R

/** One onboarding page: its title, description and picture. */
class OnboardingPage(
    @StringRes val title: Int,
    @StringRes val body: Int,
    @DrawableRes val image: Int,
)

/** The pages in display order, matching OnboardingViewModel.pageNames (cashback, ai, earn). */
val onboardingPages = listOf(
    OnboardingPage(R.string.onboarding_cashback_title, R.string.onboarding_cashback_body, R.drawable.cashback_daily),
    OnboardingPage(R.string.onboarding_ai_title, R.string.onboarding_ai_body, R.drawable.logo_purple),
    OnboardingPage(R.string.onboarding_earn_title, R.string.onboarding_earn_body, R.drawable.first_purchase),
)
