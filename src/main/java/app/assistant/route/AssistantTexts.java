/*
 * Holds four composable lambdas, each a ComposableLambdaImpl with its own key over a
 * ComposeLambdaDispatcher. It also holds resolveText, which turns a ReportError into a string
 * during composition. Server errors give their own text, and LocalText errors look up their int as
 * an Android string resource.
 */
package app.assistant.route;

import app.ui.compose.ComposeLambdaDispatcher;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.res.StringResources_androidKt;
import kotlin.NoWhenBranchMatchedException;

public abstract class AssistantTexts {

    public static final ComposableLambdaImpl sectionTitle = new ComposableLambdaImpl(-1350013912, false, new ComposeLambdaDispatcher(16));

    public static final ComposableLambdaImpl sectionSubtitle = new ComposableLambdaImpl(-766332079, false, new ComposeLambdaDispatcher(17));

    public static final ComposableLambdaImpl sectionBody = new ComposableLambdaImpl(-1058717904, false, new ComposeLambdaDispatcher(18));

    public static final ComposableLambdaImpl sectionFooter = new ComposableLambdaImpl(-1351103729, false, new ComposeLambdaDispatcher(19));

    /**
     * Each branch opens and closes its own replace group with a distinct key, so the composer sees
     * a different group depending on which subtype arrived.
     */
    public static final String resolveText(ReportError source, Composer composer) {
        if (source instanceof Server) {
            composer.startReplaceGroup(-1384594018);
            composer.endReplaceGroup();
            String str = ((Server) source).getText();
            return str;
        }
        if (source instanceof LocalText) {
            composer.startReplaceGroup(-1384592786);
            // stringResource reads through the composer, so it sits inside the open group rather
            // than after the group closes as in the Server branch.
            String resolved = StringResources_androidKt.stringResource(((LocalText) source).text, composer, 0);
            composer.endReplaceGroup();
            return resolved;
        }
        // Any other ReportError subtype still opens and closes its group before throwing NoWhenBranchMatchedException.
        composer.startReplaceGroup(-1384595450);
        composer.endReplaceGroup();
        throw new NoWhenBranchMatchedException();
    }

}
