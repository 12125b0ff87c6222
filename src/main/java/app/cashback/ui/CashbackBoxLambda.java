package app.cashback.ui;

import app.cashback.model.CardApplicationLedger;
import app.cashback.model.CashbackCard;
import androidx.compose.animation.core.Animatable;
import androidx.compose.material3.ModalBottomSheetProperties;
import androidx.compose.material3.ModalBottomSheet_androidKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Shared restart lambda: the constructor sets kind, 0 for cardRow and 1 for Material3's
 * ModalBottomSheetDialog, and the Object
 * fields are cast back per kind.
 */
public final class CashbackBoxLambda implements Function2 {
    public final int kind;
    public final Object target;
    public final Object source;
    public final long anchor;
    public final Function0 action;
    public final Function fallback;
    public final int flags;

    /**
     * The fallback is stored as a kotlin.Function but cast back to Function0 when used with kind 0.
     */
    public CashbackBoxLambda(CashbackCard card, CardApplicationLedger ledger, long j, Function0 action, Function0 fallback, int i) {
        this.kind = 0;
        this.target = card;
        this.source = ledger;
        this.anchor = j;
        this.action = action;
        this.fallback = fallback;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                // Casts are only valid because this constructor fixes kind to 0 alongside these
                // types.
                CashbackScreensKt.cardRow((CashbackCard) this.target, (CardApplicationLedger) this.source, this.anchor, this.action, (Function0) this.fallback, composer2, iUpdateChangedFlags2);
                break;
            default:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                // Fields are reused with different types for kind 1, so the cast set must match
                // the second constructor.
                // Material3's ModalBottomSheetDialog; the build's version (1.3.1) takes no content
                // colour, so the anchor is not passed.
                ModalBottomSheet_androidKt.ModalBottomSheetDialog(this.action, (ModalBottomSheetProperties) this.target, (Animatable) this.source, (Function2) this.fallback, composer, iUpdateChangedFlags);
                break;
        }
        return Unit.INSTANCE;
    }

    public CashbackBoxLambda(Function0 action, long j, ModalBottomSheetProperties target, Animatable source, ComposableLambdaImpl fallback, int i) {
        this.kind = 1;
        this.action = action;
        this.anchor = j;
        this.target = target;
        this.source = source;
        this.fallback = fallback;
        this.flags = i;
    }
}
