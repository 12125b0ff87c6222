/*
 * Fixed list of four Shop entries, each built from three strings, kept in the order written.
 */
package app.cashback.model;

import java.util.List;

public abstract class SupportedMarketplaces {
    public static final List MARKETPLACES = kotlin.collections.CollectionsKt.listOf(new Shop[]{
        new Shop("ozon", "Ozon", "ozon.ru"),
        new Shop("wb", "Wildberries", "wildberries.ru"),
        new Shop("ya_market", "Яндекс Маркет", "market.yandex.ru"),
        new Shop("lamoda", "Lamoda", "lamoda.ru")});
}
