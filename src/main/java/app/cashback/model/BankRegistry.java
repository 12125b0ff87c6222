/*
 * Builds three static collections of DetectableApp entries and package names when the class loads.
 * banks holds the bank entries. matchedBanks holds banks followed by six entries of kind
 * MARKETPLACE, so despite its name it is not limited to banks. bankPackageNames gathers every name
 * returned by getAllPackageNames across matchedBanks, in list order. The static block can read
 * matchedBanks because Java runs static field initializers and static blocks in textual order, so
 * both lists already exist when the loop starts.
 */
package app.cashback.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class BankRegistry {
    /**
     * Each entry takes a package name, a display name, an AppKind, an identifier string and a set
     * of extra package names. Only one entry has a non-empty extra set. Moving entries here also
     * changes the leading order of matchedBanks and bankPackageNames.
     */
    public static final List banks = kotlin.collections.CollectionsKt.listOf(new DetectableApp[]{
        new DetectableApp("ru.alfabank.mobile.android", "Альфа-Банк", AppKind.BANK, "bank100000000008", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("ru.otpbank.mobile", "ОТП Банк", AppKind.BANK, "bank100000000018", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("com.idamob.tinkoff.android", "Т-Банк", AppKind.BANK, "bank100000000004", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("ru.gazprombank.android.mobilebank.app", "Газпромбанк", AppKind.BANK, "bank100000000001", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("ru.sovcomcard.halva.v1", "Совкомбанк", AppKind.BANK, "bank100000000013", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("ru.lewis.dbo", "МТС-Банк", AppKind.BANK, "bank100000000017", kotlin.collections.SetsKt.setOf("ru.mts.bank")),
        new DetectableApp("ru.vtb24.mobilebanking.android", "ВТБ", AppKind.BANK, "bank110000000005", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("ru.raiffeisennews", "Райффайзен Банк", AppKind.BANK, "bank100000000007", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("logo.com.mbanking", "Банк ПСБ", AppKind.BANK, "bank100000000010", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("ru.ozon.fintech.finance", "Озон Банк", AppKind.BANK, "bank100000000273", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("com.yandex.bank", "Яндекс Пэй", AppKind.BANK, "bank100000000150", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("ru.sberbankmobile", "Сбербанк", AppKind.BANK, "bank100000000111", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("cb.ibank", "КБ УБРиР", AppKind.BANK, "bank100000000031", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("ru.akbars.mobile", "АК БАРС БАНК", AppKind.BANK, "bank100000000006", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("ru.wildberries.bank", "ВБ Банк", AppKind.BANK, "bank100000000259", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("cz.bsc.rc", "Ренессанс Банк", AppKind.BANK, "bank100000000032", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("com.idamobile.android.crediteuropa", "Кредит Европа Банк", AppKind.BANK, "bank100000000027", kotlin.collections.SetsKt.emptySet()),
        new DetectableApp("ru.rshb.dbo", "РСХБ", AppKind.BANK, "bank100000000020", kotlin.collections.SetsKt.emptySet())});

    /**
     * plus returns a new list holding all of banks and then the marketplace entries, so banks
     * itself is left unchanged. The cast to ArrayList depends on plus returning that type; if it
     * did not, class initialization would fail with ClassCastException.
     */
    public static final ArrayList matchedBanks =
            (ArrayList) kotlin.collections.CollectionsKt.plus(
                (Collection)banks,
                (Iterable)
                    kotlin.collections.CollectionsKt.listOf(new DetectableApp[]{
                        new DetectableApp(
                                "ru.ozon.app.android", "Ozon", AppKind.MARKETPLACE, "ozon", kotlin.collections.SetsKt.emptySet()),
                        new DetectableApp(
                                "com.wildberries.ru",
                                "Wildberries",
                                AppKind.MARKETPLACE,
                                "wildberries",
                                kotlin.collections.SetsKt.emptySet()),
                        new DetectableApp(
                                "ru.beru.android",
                                "Яндекс Маркет",
                                AppKind.MARKETPLACE,
                                "beru",
                                kotlin.collections.SetsKt.emptySet()),
                        new DetectableApp(
                                "com.lamoda.lite", "Lamoda", AppKind.MARKETPLACE, "lamoda", kotlin.collections.SetsKt.emptySet()),
                        new DetectableApp(
                                "com.avito.android",
                                "Авито",
                                AppKind.MARKETPLACE,
                                "ru.avito.app",
                                kotlin.collections.SetsKt.emptySet()),
                        new DetectableApp(
                                "ru.megamarket.marketplace",
                                "Мегамаркет",
                                AppKind.MARKETPLACE,
                                "megamarket",
                                kotlin.collections.SetsKt.emptySet())}));
    public static final ArrayList bankPackageNames;

    static {
        Iterable iList = (Iterable)matchedBanks;
        // Despite its name this is an ArrayList, so a package name reported by more than one entry
        // appears more than once.
        Collection set = new ArrayList();
        Iterator iterator2 = iList.iterator();

        while (iterator2.hasNext()) {
            DetectableApp local3 = (DetectableApp)iterator2.next();
            // addAll appends every name from each entry, so the names of one entry stay together
            // in the order getAllPackageNames returns them.
            kotlin.collections.CollectionsKt.addAll(set, local3.getAllPackageNames());
        }

        bankPackageNames = (ArrayList)set;
        iList = (Iterable)banks;
        // LinkedHashSet drops repeated names but keeps the order in which each name is first seen.
        Set ordered = new LinkedHashSet();
        iterator2 = iList.iterator();

        while (iterator2.hasNext()) {
            DetectableApp local2 = (DetectableApp)iterator2.next();
            kotlin.collections.CollectionsKt.addAll(ordered, local2.getAllPackageNames());
        }
    }
}
