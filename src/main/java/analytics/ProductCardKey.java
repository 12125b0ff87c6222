/*
 * Key that wraps a ShopInfo, with equality based on which shop object it holds.
 */
package analytics;

public final class ProductCardKey implements OrderInfo {
    public final ShopInfo shop;

    public ProductCardKey(ShopInfo shop) {
        this.shop = shop;
    }

    @Override
    public final String toString() {
        return "ProductCard(shop=" + shop + ", screen=assistant)";
    }

    @Override
    public final int hashCode() {
        // Keys that are equal share one shop object, so they also share a hash. A null shop makes
        // this throw NullPointerException.
        return shop.hashCode() * 31 + 1429828318;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            // Uses a reference comparison, so two keys over distinct but equal ShopInfo objects
            // are unequal.
            return other instanceof ProductCardKey && shop == ((ProductCardKey) other).shop;
        }
        return true;
    }
}
