/*
 * An HTTP error from the API that carries a user-facing Russian message chosen by messageFor from
 * the error code, the status and the field details. The status, the server fields, the request's
 * session tag value and Retry-After seconds are kept for callers. fallbackMessage and details are
 * used only to build the message.
 */
package app.network

class ApiException(
    val statusCode: Int,
    val code: String?,
    val serverMessage: String?,
    fallbackMessage: String?,
    details: List<ErrorDetail>,
    val cookieExpiry: Long?,
    val retryAfter: Int?
) : ApiFailure(messageFor(statusCode, code, details, fallbackMessage)) {
    companion object {
        /**
         * A known OTP code takes priority over the status. Otherwise the status picks the text: a
         * null code with 404 gets the generic 4xx text, and 503 gets the service-unavailable text.
         */
        private fun messageFor(
            statusCode: Int,
            code: String?,
            details: List<ErrorDetail>,
            fallback: String?
        ): String = when (code) {
            "otp-invalid" -> {
                "Неверный код. Проверьте код из письма и попробуйте снова."
            }

            "otp-no-active-code" -> {
                "Срок действия кода истёк. Запросите новый код."
            }

            "otp-attempts-exceeded" -> {
                "Слишком много попыток. Запросите новый код."
            }

            else -> when {
                statusCode == 401 -> {
                    "Войдите в аккаунт снова"
                }

                statusCode == 403 -> {
                    "Действие недоступно"
                }

                statusCode == 409 -> {
                    "Данные уже изменились. Обновите экран"
                }

                statusCode == 429 -> {
                    "Слишком много запросов. Попробуйте позже"
                }

                statusCode == 422 -> {
                    // Non-blank detail messages are joined with spaces, so [Bad email, " ", null]
                    // gives "Bad email". If none remain, a non-blank fallback is used, then the
                    // default text.
                    details.mapNotNull { detail -> detail.message?.takeIf { it.isNotBlank() } }
                        .joinToString(" ")
                        .ifBlank { fallback?.takeIf(String::isNotBlank) ?: "Проверьте введённые данные" }
                }

                // The specific statuses above are checked first, so this case covers only the
                // remaining 4xx codes.
                statusCode >= 400 && statusCode < 500 -> {
                    "Проверьте введённые данные"
                }

                else -> {
                    "Сервис временно недоступен. Попробуйте позже"
                }
            }
        }
    }
}
