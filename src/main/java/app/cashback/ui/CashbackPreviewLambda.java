package app.cashback.ui;

/**
 * Re-invokes drawProgress with the captured offsets during recomposition.
 */
public final class CashbackPreviewLambda implements qb.e_2 {
    public final float offsetX;
    public final float offsetY;

    /**
     * The third argument is accepted but not stored.
     */
    public CashbackPreviewLambda(float f, float f10, int i) {
        this.offsetX = f;
        this.offsetY = f10;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        z0.r_2 composer = (z0.r_2) obj;
        ((Integer) obj2).getClass();
        // Passing 1 forces recomposition of drawProgress regardless of its earlier changed flags.
        int iUpdateChangedFlags = z0.b_2.E(1);
        CashbackScreensKt.drawProgress(this.offsetX, this.offsetY, composer, iUpdateChangedFlags);
        return cb.c0_2.a;
    }
}
