/*
 * Lookup table indexed by KnownApp ordinal, filled once when the class loads; ordinals 0 to 3 hold
 * 1 to 4.
 */
package app.cashback.ui;

import app.cashback.model.KnownApp;

public abstract class StatusSwitchMap {
    public static final int[] $SwitchMap$app$cashback$model$KnownApp;

    static {
        // maps each KnownApp ordinal to its switch case number
        int[] iArr = new int[KnownApp.values().length];
        // Each store is guarded, so a NoSuchFieldError leaves that slot at 0, which matches no
        // case.
        try {
            iArr[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[1] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[2] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            iArr[3] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        $SwitchMap$app$cashback$model$KnownApp = iArr;
    }
}
