/*
 * Holds top-level composable lambdas that navigation destinations use as their content, plus one
 * onboarding pager page renderer and a constructor reference. Four of the five route lambdas
 * ignore the back stack entry and compose their screen with no arguments. Only the notifications
 * route decodes the entry into NotificationsRoute and passes its entryPoint on. The pager lambda
 * indexes onboardingPages by page number, so the pager's page count must not exceed that list's
 * size.
 */
package auth

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import app.notifications2.NotificationsRoute
import notifications.NotificationsScreen
import app.onboarding2.OnboardingScreen
import onboarding.onboardingPages
import product.ProductScreen
import profile.ProfileScreen
import assistant.AssistantSession
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import webview.WebViewScreen

/** Route contents and factories used by the navigation graph and the onboarding pager. */
val notificationsRouteContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val route = it.toRoute<NotificationsRoute>()
    NotificationsScreen(route.entryPoint)
}

val onboardingRouteContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    OnboardingScreen()
}

/** One onboarding page: title, description and an image filling the remaining height. */
val onboardingPageContent: @Composable PagerScope.(Int) -> Unit = { page ->
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp)) {
        // The title, body and image all come from the same onboardingPages entry for this page
        // index.
        Text(
            text = stringResource(onboardingPages[page].title),
            style = LocalAppTypography.current.headline,
        )
        // Adds an 8 dp gap between the title and the body.
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(onboardingPages[page].body),
            color = LocalAppColors.current.textSecondary,
            style = LocalAppTypography.current.body,
        )
        // weight(1f) gives the image box whatever height the two texts leave in the column, so the
        // image grows or shrinks with the screen. Its 16 dp top padding separates it from the body
        // text.
        Box(
            modifier = Modifier.weight(1f).fillMaxWidth().padding(top = 16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // With contentDescription set to null, accessibility services treat the image as
            // decorative.
            Image(
                painter = painterResource(onboardingPages[page].image),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

val profileRouteContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ProfileScreen()
}

/**
 * Holds a reference to the AssistantSession constructor, so callers can create sessions through
 * this value without naming the class.
 */
val assistantSessionFactory = ::AssistantSession

val productRouteContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ProductScreen()
}

val webViewRouteContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    WebViewScreen()
}
