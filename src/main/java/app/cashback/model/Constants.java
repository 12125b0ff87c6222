/*
 * MAX_AMOUNT is a BigDecimal built from the int 200, so it has scale 0.
 */
package app.cashback.model;

import java.math.BigDecimal;

public abstract class Constants {
    public static final BigDecimal MAX_AMOUNT = new BigDecimal(200);
}
