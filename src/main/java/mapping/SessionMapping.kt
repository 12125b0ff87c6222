/*
 * Maps backend session DTOs into the app's models. An account DTO becomes either an Account or a
 * Session. An email challenge becomes a PendingVerification, and any field that cannot be read
 * turns the whole body into an EmptyBodyException.
 */
package mapping

import app.network.EmptyBodyException
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException
import kotlinx.serialization.json.contentOrNull
import model.Account
import model.PendingVerification
import model.Session
import session.AccountDto
import session.EmailChallengeDto

/**
 * promoBonus is kept only when it is an unquoted JSON primitive. A numeric 150 gives 150, while a
 * quoted "150", JsonNull or non-numeric content gives null.
 */
internal fun AccountDto.toAccount(): Account = Account(
    id = id,
    email = email,
    givenName = givenName,
    isAnonymous = anonymous,
    absorbed = absorbed,
    promoBonus = (promoBonus as? kotlinx.serialization.json.JsonPrimitive)
        ?.takeIf { !it.isString }
        ?.contentOrNull
        ?.toBigDecimalOrNull(),
)

internal fun AccountDto.toSession(): Session = Session(accountId = id, isAnonymous = anonymous)

/**
 * The code length must be an integer in 4..8 and the time an ISO-8601 date-time with an offset;
 * anything else is an unusable body.
 */
internal fun EmailChallengeDto.toPendingVerification(): PendingVerification {
    // contentOrNull also reads a quoted number, so "6" gives 6 just as 6 does, while "3" fails the
    // range check and throws.
    val length = codeLength.contentOrNull?.toIntOrNull()?.takeIf { it in 4..8 } ?: throw EmptyBodyException()
    val canRequestAt = try {
        // The parsed moment is stored as epoch milliseconds, so the zone offset only shifts the
        // instant and is not kept.
        OffsetDateTime.parse(newCodeCanBeRequestedAfter).toInstant().toEpochMilli()
    } catch (_: DateTimeParseException) {
        throw EmptyBodyException()
    }
    // promoCode keeps its null default here.
    return PendingVerification(length, canRequestAt, email)
}
