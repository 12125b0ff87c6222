package app.cashback.ui;

/**
 * Restart lambda for clickableLink that replays the captured arguments when recomposition is
 * needed.
 */
public final class CashbackRowLambda implements qb.e_2 {
    public final String title;
    public final l1.s_2 font;
    public final int maxLines;
    public final int overflow;
    public final qb.a_2 onClick;
    public final int flags;
    public final int extra;

    public CashbackRowLambda(String str, l1.s_2 modifier, int i, int i10, qb.a_2 onClick, int i11, int i12) {
        this.title = str;
        this.font = modifier;
        this.maxLines = i;
        this.overflow = i10;
        this.onClick = onClick;
        this.flags = i11;
        this.extra = i12;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        z0.r_2 composer = (z0.r_2) obj;
        ((Integer) obj2).getClass();
        // OR-ing in 1 forces recomposition while keeping the caller's other changed bits; extra is
        // passed through unchanged.
        int iUpdateChangedFlags = z0.b_2.E(this.flags | 1);
        CashbackScreensKt.clickableLink(this.title, this.font, this.maxLines, this.overflow, this.onClick, composer, iUpdateChangedFlags, this.extra);
        return cb.c0_2.a;
    }
}
