package product

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.catalog.WebViewCheckRoute
import app.session.SessionViewModel
import com.vffin.browsershell.R

/**
 * The components catalog (ComponentsRoute, the profile's debug entry): a titled top bar over the
 * catalog's entry that has a screen, the WebView check (its SampleSheetRoute has none). Its
 * ViewModel (ServiceFactory2 index 8) holds the navigator the entry opens its route through; there
 * is no back button, system back pops the route.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductScreen(viewModel: SessionViewModel = hiltViewModel()) {
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.components_title)) }) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            TextButton(onClick = { viewModel.repository.navigate(WebViewCheckRoute) }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.webview_check_title))
            }
        }
    }
}
