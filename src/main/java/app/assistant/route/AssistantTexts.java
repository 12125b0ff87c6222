package app.assistant.route;

import app.ui.compose.ComposeLambdaDispatcher;
import bc.t_2;
import h1.d_2;
import z0.r_2;

public abstract class AssistantTexts {

    public static final d_2 sectionTitle = new d_2(new ComposeLambdaDispatcher(16), false, -1350013912);

    public static final d_2 sectionSubtitle = new d_2(new ComposeLambdaDispatcher(17), false, -766332079);

    public static final d_2 sectionBody = new d_2(new ComposeLambdaDispatcher(18), false, -1058717904);

    public static final d_2 sectionFooter = new d_2(new ComposeLambdaDispatcher(19), false, -1351103729);

    /**
     * Each branch opens a group with its own key and closes it before leaving, so the composer
     * stays balanced.
     */
    public static final String resolveText(ReportError source, r_2 composer) {
        // Server text is returned as-is, without lookup.
        if (source instanceof Server) {
            composer.a0(-1384594018);
            composer.p(false);
            String str = ((Server) source).text;
            return str;
        }
        if (source instanceof LocalText) {
            composer.a0(-1384592786);
            String resolved = q8.b_2.I(((LocalText) source).text, composer);
            composer.p(false);
            return resolved;
        }
        // Any other ReportError subtype still opens and closes its group before throwing t_2.
        composer.a0(-1384595450);
        composer.p(false);
        throw new t_2();
    }

}
