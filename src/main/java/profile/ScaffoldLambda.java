/*
 * Composable slot content that shows the string resource identified by titleRes as a Text with
 * default styling arguments.
 */
package profile;

import kotlin.Unit;

import compose.ui.Text;

import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composer;

public final class ScaffoldLambda implements Function2 {

    // Fields
    public final int titleRes;

    public ScaffoldLambda(int titleRes) {
        this.titleRes = titleRes;
    }

    public Object invoke(Object composer1, Object composer) {
        Composer composer2 = (Composer) composer1;
        final int intValue = ((Integer) composer).intValue();

        // The drawing is skipped only when the low two flag bits equal 2 and the composer reports
        // that it is skipping. For example, flags 2 while skipping jump to the group end, and
        // flags 0 always draw.
        if ((intValue & 3) != 2 || !composer2.getSkipping()) {
            Text.Text(StringResources_androidKt.stringResource(titleRes, composer2, 0), null, 0L, 0L, 0L,
                    null, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 262142);
        } else {
            composer2.skipToGroupEnd();
        }

        return Unit.INSTANCE;
    }
}
