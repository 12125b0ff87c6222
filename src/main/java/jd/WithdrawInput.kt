package jd

/**
 * The withdrawal form check: this string is the card holder's full name (surname and name at
 * least), [phone] a phone number of 10 to 15 digits, with an optional leading plus; spaces,
 * brackets and dashes in it are ignored.
 */
fun String.isValidMfo(phone: String): Boolean {
    val words = trim().split(' ').count { it.isNotBlank() }
    val number = phone.filter { it.isDigit() || it == '+' }
    return words >= 2 && Regex("\\+?\\d{10,15}").matches(number)
}
