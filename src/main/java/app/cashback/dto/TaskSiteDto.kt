package app.cashback.dto

import kotlinx.serialization.Serializable

/** Краткая карточка сайта: идентификатор, название и статус. */
@Serializable(with = TaskSiteDtoSerializer::class)
public data class TaskSiteDto(
    val siteId: Int,
    val title: String,
    val status: String,
)
