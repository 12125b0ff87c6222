package start

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.vffin.browsershell.BuildConfig
import java.io.File
import java.net.URI
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.annotation.GraphicsMode
import ru.misaria.android.app.MainActivity
import stubs.server.StandInServer

/**
 * Starts the program as a user would (no test: its name is outside surefire's default includes):
 * BrowserApplication and MainActivity under Robolectric, the stand-in server on BuildConfig.API_BASE_URL's
 * port, started before the app is created; prints the start screen's texts and saves it as target/start-screen.png.
 * `mvn -B -o test -Dtest=StartProgram`
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
class StartProgram {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = StandInServer(URI(BuildConfig.API_BASE_URL).port).start()
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                val texts = { compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true).fetchSemanticsNodes()
                    .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } } }
                compose.waitUntil(10_000) { texts().isNotEmpty() }
                println("Start screen:\n  " + texts().joinToString("\n  "))
                scenario.onActivity {
                    val view = it.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    File("target/start-screen.png").outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
                }
                println("Screen: target/start-screen.png")
            }
        } finally {
            server.stop()
        }
    }
}
