/*
 * Builds fixed sample cashback data once, in the static initializer, when the class is first
 * loaded. It makes a three-card collection, then puts together a full CashbackState from an
 * account, a wallet, one card offer, two purchase settings, two task sites, a two-day bonus board
 * and two operations. The state's timestamp comes from System.currentTimeMillis, so it is set at
 * class load and differs between runs.
 */
package app.cashback.ui;

import app.cashback.model.BonusBoard;
import app.cashback.model.BonusDay;
import app.cashback.model.CardCollection;
import app.cashback.model.CardOffer;
import app.cashback.model.CashbackCard;
import app.cashback.model.CashbackOperation;
import app.cashback.model.CardApplicationLedger;
import app.cashback.model.CashbackState;
import app.cashback.model.MarketplaceConnections;
import app.cashback.model.ShopRates;
import app.cashback.model.PurchaseSetting;
import app.cashback.model.TaskSite;
import app.cashback.model.Wallet;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

import model.Account;

import java.math.BigDecimal;
import java.util.List;

public abstract class CashbackSampleData {
    /**
     * This same instance is passed into sampleState, so the two fields share one card collection.
     */
    public static final CardCollection sampleCard;
    public static final CashbackState sampleState;

    static {
        // The three cards have the statuses Issued, Ordered and Declined. Only the second sets the
        // hold and purchase-count texts, and only the third sets a date string.
        List cards = CollectionsKt.listOf(new CashbackCard[]{new CashbackCard(1, "Issued", "Альфа-Банк", null, null, null, "Кэшбэк выводится на эту карту", null, null, null), new CashbackCard(2, "Ordered", "ОТП Банк", "Hold", "2 покупки", null, null, null, null, null), new CashbackCard(3, "Declined", "ВТБ", null, null, "2026-10-01", null, null, null, null)});
        sampleCard = new CardCollection(cards);
        Account account = new Account(42, "anna@example.test", "Анна", false, null, null);
        // Amounts are built from strings, so values such as 145.73 stay exact decimals.
        Wallet wallet = new Wallet(new BigDecimal("145.73"), new BigDecimal("750"), new BigDecimal("10"), new BigDecimal("1354.27"), new BigDecimal("1500"), new BigDecimal("2250"), null, false, false, null, null);
        List listOf = CollectionsKt.listOf(new CardOffer(4, "Т-Банк", "tbank", null, null, null, CollectionsKt.emptyList(), "Оформить", null));
        // Both settings are PENDING, with ids 71 and 72. The second has an empty description.
        List listOf2 = CollectionsKt.listOf(new PurchaseSetting[]{new PurchaseSetting("FIRST_PURCHASE", "Первая покупка", "Совершите покупку от 200 ₽", new BigDecimal("500"), "PENDING", 71, false, null, null), new PurchaseSetting("AUTH_BONUS", "Бонус за авторизацию", "", new BigDecimal("200"), "PENDING", 72, false, null, null)});
        // One site is Authorized and the other NotAuthorized, so both states are present.
        List listOf3 = CollectionsKt.listOf(new TaskSite[]{new TaskSite(1, "Ozon", "Authorized"), new TaskSite(2, "Wildberries", "NotAuthorized")});
        // The whole state is built and stored in sampleState, alongside sampleCard.
        sampleState = new CashbackState(account, wallet, sampleCard, new CardApplicationLedger(), System.currentTimeMillis(), listOf, listOf2, listOf3, new BonusBoard(CollectionsKt.listOf(new BonusDay[]{new BonusDay(1, new BigDecimal("5"), "CLAIMED", false), new BonusDay(2, new BigDecimal("10"), "AVAILABLE", false)}), true), CollectionsKt.listOf(new CashbackOperation[]{new CashbackOperation("Покупки", "Ozon", new BigDecimal("12.34"), "2026-10-13T10:00:00Z", "PENDING", "1"), new CashbackOperation("Вывод", "Вывод", new BigDecimal("-750"), "2026-10-12T10:00:00Z", "COMPLETED", "2")}), 0, true, MapsKt.emptyMap(), false, null, false, false, false, false, SetsKt.emptySet(), new ShopRates(), new MarketplaceConnections(), null, false);
    }
}
