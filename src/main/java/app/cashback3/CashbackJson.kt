package app.cashback3

import kotlinx.serialization.json.Json

/** The Json used for the cashback config: unknown server keys are ignored. */
internal object CashbackJson {
    val json = Json { ignoreUnknownKeys = true }
}
