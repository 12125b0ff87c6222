package product

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.vffin.browsershell.R

/**
 * The components catalog (ComponentsRoute, the profile's debug entry): a titled top bar over an
 * empty page. The route passes nothing, so there is no back button; system back pops the route.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductScreen() {
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.components_title)) }) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding))
    }
}
