package app.cashback.ui;

import com.vffin.browsershell.R;
import q8.StringResources;

/**
 * One class serving two composable slots: mode 0 draws the title, any other mode draws the
 * message. isReopen picks the reopen or resend wording.
 */
public final class CardResendAction implements qb.e_2 {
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
                z0.r_2 composer = (z0.r_2) obj;
                iIntValue = (Integer) obj2;
                // Bit 0 of the changed flags forces recomposition; low bits equal to 2 mean
                // nothing changed, so drawing is skipped.
                if (composer.R(iIntValue & 1, (iIntValue & 3) != 2)) {
                    v0.n4_2.b(StringResources.getString(this.isReopen ? R.string.cashback_card_reopen_title : R.string.cashback_card_resend_title, composer), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                } else {
                    // Skipping lets the composer reuse the previous output for this slot.
                    composer.U();
                }
                return cb.c0_2.a;
            default:
                z0.r_2 composer2 = (z0.r_2) obj;
                iIntValue = (Integer) obj2;
                if (composer2.R(iIntValue & 1, (iIntValue & 3) != 2)) {
                    v0.n4_2.b(StringResources.getString(this.isReopen ? R.string.cashback_card_reopen_message : R.string.cashback_card_resend_message, composer2), null, 0L, 0L, 0L, null, null, 0L, 0, false, 0, 0, null, composer2, 0, 0, 262142);
                } else {
                    composer2.U();
                }
                return cb.c0_2.a;
        }
    }
}
