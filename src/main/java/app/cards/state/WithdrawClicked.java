/*
 * Stateless card action used through the single INSTANCE. Any WithdrawClicked equals any other,
 * and all of them share one constant hash.
 */
package app.cards.state;

public final class WithdrawClicked implements CardsAction {

    // Static fields
    public static final WithdrawClicked INSTANCE = new WithdrawClicked();

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof WithdrawClicked;
    }

    public int hashCode() {
        return -686644173;
    }

    public String toString() {
        return "WithdrawClicked";
    }
}
