/*
 * Refreshes cards and offers by giving the section loader each section key, its CashbackMapper
 * parser and its API call.
 */
package app.cashback3

import app.cashback.model.CashbackSection

suspend fun loadCards(source: PurchaseSyncService): Any {
    return source.sectionLoader().refreshSection(CashbackSection.CARDS, CashbackMapper::cards, source.api::cards)
}

suspend fun loadOffers(source: PurchaseSyncService): Any {
    return source.sectionLoader().refreshSection(CashbackSection.OFFERS, CashbackMapper::offers, source.api::offers)
}
