package app.cashback.ui;

/**
 * Restart lambda for contentCard; padding holds changed flags and spacing the default-argument
 * mask, despite their names.
 */
public final class CashbackHeaderLambda implements qb.e_2 {
    public final l1.s_2 modifier;
    public final float width;
    public final float height;
    public final h1.d_2 shape;
    public final int padding;
    public final int spacing;

    public CashbackHeaderLambda(l1.s_2 modifier, float width, float height, h1.d_2 shape, int padding, int spacing) {
        this.modifier = modifier;
        this.width = width;
        this.height = height;
        this.shape = shape;
        this.padding = padding;
        this.spacing = spacing;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        z0.r_2 composer = (z0.r_2) obj;
        ((Integer) obj2).getClass();
        // OR-ing in 1 forces recomposition; spacing is passed through as the last argument.
        int iUpdateChangedFlags = z0.b_2.E(this.padding | 1);
        CashbackScreensKt.contentCard(this.modifier, this.width, this.height, this.shape, composer, iUpdateChangedFlags, this.spacing);
        return cb.c0_2.a;
    }
}
