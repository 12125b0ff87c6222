/*
 * Stateless ProductReportEvent singleton. Any two CopyClicked objects are equal, hash to one fixed
 * constant and print as the class name, so INSTANCE and any other instance behave the same.
 */
package app.assistant;

public final class CopyClicked implements ProductReportEvent {
    public static final CopyClicked INSTANCE = new CopyClicked();

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else {
            if (!(object instanceof CopyClicked)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        return 1402534035;
    }

    @Override
    public String toString() {
        return "CopyClicked";
    }
}
