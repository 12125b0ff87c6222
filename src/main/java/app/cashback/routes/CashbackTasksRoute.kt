package app.cashback.routes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Маршрут экрана задач кэшбэка.
@Serializable
@SerialName("ru.misaria.android.feature.cashback.presentation.CashbackTasksRoute")
data class CashbackTasksRoute(val kind: String)
