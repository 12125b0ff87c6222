@file:UseSerializers(BigDecimalSerializer::class)

package app.cashback.dto

import java.math.BigDecimal
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers
import app.network.BigDecimalSerializer

/**
 * Balance, minimum withdrawal and pending amount are required. Caps, step and maximum become null
 * when absent. The withdrawal flags default to false, so a missing flag reads as withdrawal
 * disabled and none pending.
 */
@Serializable
public data class WalletDto(
  // Баланс пользователя.
  public val balance: BigDecimal,
  // Минимальная сумма к выводу.
  public val minWithdrawalAmount: BigDecimal,
  // Сумма, ожидающая подтверждения.
  public val pendingAmount: BigDecimal,
  // Оставшийся лимит кешбэка за всё время для пользователя.
  public val remainingLifetimeCap: BigDecimal? = null,
  // Лимит кешбэка за всё время.
  public val lifetimeCap: BigDecimal? = null,
  // Лимит кешбэка за всё время после добавления ещё одной карты.
  public val lifetimeCapWithNextCard: BigDecimal? = null,
  // Максимум кешбэка за одну покупку.
  public val maxCashbackPerPurchase: BigDecimal? = null,
  // Доступен ли вывод.
  public val withdrawalEnabled: Boolean = false,
  // Есть ли активная заявка на вывод.
  public val withdrawalPending: Boolean = false,
  // Шаг суммы вывода.
  public val withdrawalStep: BigDecimal? = null,
  // Максимальная сумма вывода.
  public val maxWithdrawalAmount: BigDecimal? = null,
)
