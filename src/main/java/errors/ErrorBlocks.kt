package errors

import app.network.ApiException
import app.network.ApiFailure
import assistant.AssistantBlock
import java.io.IOException

/**
 * The error block a failed request leaves in the run: the message the user sees, and as status the
 * code the run reports ("session" for a 401, "network" for a transport failure, else "generic").
 */
fun errorBlock(error: Throwable): AssistantBlock = AssistantBlock(
    kind = "error",
    text = (error as? ApiFailure)?.message ?: "Не удалось связаться с сервером. Проверьте соединение и повторите",
    status = when {
        error is ApiException && error.statusCode == 401 -> "session"
        error is ApiException -> "generic"
        error is IOException -> "network"
        else -> "generic"
    },
)
