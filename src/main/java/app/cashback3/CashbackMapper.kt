package app.cashback3

import app.cashback.dto.AppConfigDto
import app.cashback.dto.BonusDaysDto
import app.cashback.dto.CardDto
import app.cashback.dto.CardOfferDto
import app.cashback.dto.MoneyDto
import app.cashback.dto.OperationPageDto
import app.cashback.dto.ShopRatesDto
import app.cashback.dto.TaskDto
import app.cashback.dto.TaskSiteDto
import app.cashback.dto.WalletDto
import app.cashback.model.AppConfig
import app.cashback.model.BonusBoard
import app.cashback.model.BonusDay
import app.cashback.model.CardCollection
import app.cashback.model.CashbackCard
import app.cashback.model.CashbackOperation
import app.cashback.model.OperationPage
import app.cashback.model.PurchaseSetting
import app.cashback.model.TaskSite
import app.cashback.model.Wallet
import app.network.EmptyBodyException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import java.math.BigDecimal
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Turns decoded JSON responses into app models, and every malformed, null or rejected input ends
 * as EmptyBodyException, so callers need to handle only that one exception.
 */
internal object CashbackMapper {
    /**
     * Unknown keys are ignored so that fields the models don't use never fail decoding. Only
     * decode uses this instance; parseSettings uses CashbackJson.json instead.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    fun parseSettings(response: JsonElement): AppConfig {
        val payload = response as? JsonObject ?: throw EmptyBodyException()
        // Checks the raw object before decoding. cardIssueEnabled must be a real JSON boolean: a
        // missing key, JSON null or a quoted string such as "true" is rejected. The other two
        // flags may be missing or null, but if they are present they must also be real booleans.
        if (
            (payload["cardIssueEnabled"] as? JsonPrimitive).let { flag -> flag == null || flag.isString || flag.booleanOrNull == null } ||
            (payload["guestPurchaseReportingEnabled"] != null &&
                payload["guestPurchaseReportingEnabled"] != JsonNull &&
                (payload["guestPurchaseReportingEnabled"] as? JsonPrimitive).let { flag ->
                    flag == null || flag.isString || flag.booleanOrNull == null
                }) ||
            (payload["finalCheckEnabled"] != null &&
                payload["finalCheckEnabled"] != JsonNull &&
                (payload["finalCheckEnabled"] as? JsonPrimitive).let { flag ->
                    flag == null || flag.isString || flag.booleanOrNull == null
                })
        ) {
            throw EmptyBodyException()
        }
        // The same failures that decode catches are turned into EmptyBodyException here.
        val body = try {
            CashbackJson.json.decodeFromJsonElement(AppConfigDto.serializer(), response)
        } catch (error: SerializationException) {
            throw EmptyBodyException()
        } catch (error: IllegalArgumentException) {
            throw EmptyBodyException()
        }
        // A missing or null optional flag becomes false, while cardIssueEnabled comes through as
        // it is because the check above requires it.
        return AppConfig(
            body.cardIssueEnabled,
            body.guestPurchaseReportingEnabled ?: false,
            body.finalCheckEnabled ?: false
        )
    }

    /**
     * A null response throws EmptyBodyException inside the try. It is neither caught exception
     * type, so it passes through unchanged.
     */
    fun <T> decode(serializer: KSerializer<T>, response: JsonElement?): T = try {
        json.decodeFromJsonElement(serializer, response ?: throw EmptyBodyException())
    } catch (error: SerializationException) {
        throw EmptyBodyException()
    } catch (error: IllegalArgumentException) {
        throw EmptyBodyException()
    }

    fun profile(response: JsonElement): Wallet {
        val first = decode(WalletDto.serializer(), response)
        // A minimum withdrawal of zero or less rejects the whole wallet and does not just clear
        // the field.
        return if (first.minWithdrawalAmount.signum() > 0) {
            val body = first
            Wallet(
                balance = body.balance,
                minimum = body.minWithdrawalAmount,
                pending = body.pendingAmount,
                remainingLifetimeCap = body.remainingLifetimeCap,
                lifetimeCap = body.lifetimeCap,
                lifetimeCapWithNextCard = body.lifetimeCapWithNextCard,
                lifetimeAllowancePerPurchase = body.maxCashbackPerPurchase,
                withdrawalEnabled = body.withdrawalEnabled,
                withdrawalPending = body.withdrawalPending,
                withdrawalStep = body.withdrawalStep,
                maxWithdrawalAmount = body.maxWithdrawalAmount
            )
        } else throw EmptyBodyException()
    }

    fun offers(response: JsonElement): List<PurchaseSetting> =
        decode(ListSerializer(TaskDto.serializer()), response)
            .map {
                // A null or blank title falls back to a fixed title chosen by kind, ignoring case,
                // with a generic one for unknown kinds. The subtitle falls back only when it is
                // null, so an empty subtitle stays empty. A reward in any currency but RUB throws
                // in rubAmount and fails the whole list.
                PurchaseSetting(
                    kind = it.kind,
                    title = it.title?.takeIf { title -> !title.isBlank() } ?: when (it.kind.uppercase(Locale.ROOT)) {
                        "DEFAULT_BROWSER" -> "Браузер по умолчанию"
                        "AUTH_BONUS" -> "Бонус за авторизацию"
                        "FIRST_PURCHASE" -> "Первая покупка"
                        else -> "Задание"
                    },
                    subtitle = it.subtitle ?: if (it.kind.equals("FIRST_PURCHASE", ignoreCase = true)) {
                        "Совершите покупку от 200\u00a0₽\nчерез Сова Онлайн"
                    } else {
                        ""
                    },
                    rewardRub = it.reward?.let { money -> rubAmount(money) },
                    status = it.status,
                    id = it.id,
                    awaitingCap = it.awaitingCap,
                    accrualStatus = it.accrualStatus,
                    accruedRewardRub = it.accruedReward?.let { money -> rubAmount(money) }
                )
            }

    fun bonusBoard(response: JsonElement): BonusBoard {
        val calendar = decode(BonusDaysDto.serializer(), response)
        val status = calendar.streak
        return BonusBoard(
            days = calendar.content
                .map {
                    // Marks the day whose number matches the streak's current day. Several entries
                    // with that number would all be marked.
                    val today = status.currentDayNumber == it.dayNumber
                    val state = if (!today) {
                        it.state
                    } else {
                        // The claim flag overrides the server's state only for today. When the
                        // flag is null, the day keeps its own state.
                        when (status.alreadyClaimedToday) {
                            null -> it.state
                            false -> "AVAILABLE_TODAY"
                            true -> "CLAIMED"
                        }
                    }
                    BonusDay(it.dayNumber, it.amount, state, today)
                },
            canClaim = status.canClaimToday
        )
    }

    fun cards(response: JsonElement): CardCollection = CardCollection(
        decode(ListSerializer(CardDto.serializer()), response).map {
            // The button is optional, so its title and URL are both null when it is absent.
            val reference = it.button
            CashbackCard(
                offerId = it.offerId,
                status = it.status,
                title = it.title,
                conversionStatus = it.conversionStatus,
                activationTerms = it.activationTerms,
                declinedAt = it.declinedAt,
                subtitle = it.subtitle,
                imageUrl = it.imageUrl,
                buttonTitle = reference?.title,
                buttonUrl = reference?.url
            )
        }
    )

    /**
     * The bank's card offers (GET /v1/cards/offers) as the cards screen lists them: cards not applied
     * for, so with no status, each with its application button.
     */
    fun cardOffers(response: JsonElement): List<CashbackCard> =
        decode(ListSerializer(CardOfferDto.serializer()), response).map {
            // The positional arguments leave the status empty and the next three fields null. An
            // offer with no actionButton gets null button fields.
            CashbackCard(it.offerId, "", it.title, null, null, null, imageUrl = it.imageUrl, buttonTitle = it.actionButton?.title, buttonUrl = it.actionButton?.url)
        }

    fun history(response: JsonElement): OperationPage {
        val operation = decode(OperationPageDto.serializer(), response)
        return OperationPage(
            operation.page,
            ArrayList(operation.content.map {
                CashbackOperation(
                    category = when (it.kind) {
                        "PURCHASE" -> "Покупки"
                        "WITHDRAWAL" -> "Вывод"
                        "CASHBACK" -> "Покупки"
                        else -> "Бонусы"
                    },
                    title = it.title,
                    amount = it.amount,
                    datetime = it.datetime,
                    status = it.status,
                    id = it.id.content
                )
            }),
            operation.page + 1 < operation.totalPages
        )
    }

    /**
     * Keeps the server's order, with only the site id, title and status of each entry.
     */
    fun stores(response: JsonElement): ArrayList<TaskSite> = ArrayList(
        decode(ListSerializer(TaskSiteDto.serializer()), response)
            .map { TaskSite(it.siteId, it.title, it.status) }
    )

    fun cashbackRates(response: JsonElement): LinkedHashMap<String, String> {
        val body = decode(ShopRatesDto.serializer(), response)
        val result = LinkedHashMap<String, String>()
        for (item in body.shops) {
            val domain = item.domain.lowercase(Locale.ROOT).removePrefix("www.")
            // One blank domain or negative rate rejects the whole response. A rate of zero is
            // allowed and gives "0%".
            if (domain.isBlank() || item.ratePercent.signum() < 0) {
                throw EmptyBodyException()
            }
            // Formats the rate with a comma as the decimal separator. 5.50 becomes "5,5%", and
            // 10.00 becomes "10%" because toPlainString avoids the 1E+1 form that
            // stripTrailingZeros would produce.
            result[domain] = item.ratePercent.stripTrailingZeros().toPlainString().replace('.', ',') + "%"
        }
        return result
    }

    /**
     * Any currency but "RUB", including a different case, is rejected and not converted.
     */
    fun rubAmount(money: MoneyDto): BigDecimal = if (money.currency == "RUB") money.value else throw EmptyBodyException()
}
