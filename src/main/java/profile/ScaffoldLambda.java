package profile;

import lang.Unit;

import compose.ui.Text;

import resources.StringResources;

import functions.Function2;

import runtime.Composer;

public final class ScaffoldLambda implements Function2 {

    // Fields
    public final int titleRes;

    public ScaffoldLambda(int titleRes) {
        this.titleRes = titleRes;
    }

    public Object invoke(Object composer1, Object composer) {
        Composer composer2 = (Composer) composer1;
        final int intValue = ((Integer) composer).intValue();

        // Bit 0 forces execution, and (flags & 3) == 2 means the inputs are unchanged, so the
        // group can be skipped.
        if (composer2.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
            // The 262142 mask leaves every parameter except the text at its default.
            Text.Text(StringResources.stringResource(titleRes, composer2), null, 0L, 0L, 0L,
                    null, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 262142);
        } else {
            composer2.skipCurrentGroup();
        }

        return Unit.INSTANCE;
    }
}
