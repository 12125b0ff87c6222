/*
 * Draws a single Text inside a composable call. mode 0 shows the title and any other mode shows
 * the message; isReopen picks the reopen or resend variant of each.
 */
package app.cashback.ui;

import com.vffin.browsershell.R;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;
import compose.ui.Text;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CardResendAction implements Function2 {
    public final int mode;
    public final boolean isReopen;

    public CardResendAction(int i, boolean z) {
        this.mode = i;
        this.isReopen = z;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int iIntValue;
        switch (this.mode) {
            case 0:
                Composer composer = (Composer) obj;
                iIntValue = (Integer) obj2;
                // Low two bits of the changed mask equal to 2 mean no input changed. Only then,
                // and only while the composer is skipping, is the Text skipped. For example, a
                // mask of 2 while skipping jumps to the group end, while a mask of 0 or 1 always
                // draws.
                if ((iIntValue & 3) != 2 || !composer.getSkipping()) {
                    Text.Text(StringResources_androidKt.stringResource(this.isReopen ? R.string.cashback_card_reopen_title : R.string.cashback_card_resend_title, composer, 0), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                iIntValue = (Integer) obj2;
                // Same skip rule as mode 0, applied to the message text.
                if ((iIntValue & 3) != 2 || !composer2.getSkipping()) {
                    Text.Text(StringResources_androidKt.stringResource(this.isReopen ? R.string.cashback_card_reopen_message : R.string.cashback_card_resend_message, composer2, 0), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 262142);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
