/*
 * Checks and converts the birth date typed or read on the screens.
 */
package helpers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A birth date comes as dd.MM.yyyy and must be a real date that is not in the future. [format]
 * gives the yyyy-MM-dd form that is sent, or "" when the date does not parse.
 */
object DateValidator {
    /**
     * Non-lenient, so 31.02.2000 fails; a null value throws inside runCatching and also gives
     * null.
     */
    private fun parse(value: String?): Date? =
        runCatching { SimpleDateFormat("dd.MM.yyyy", Locale.US).apply { isLenient = false }.parse(value!!) }.getOrNull()

    fun isValidFormat(value: String?): Boolean = value?.matches(Regex("\\d{2}\\.\\d{2}\\.\\d{4}")) == true

    /**
     * Today counts as valid, because its midnight is not after the current moment.
     */
    fun isValidDate(value: String?): Boolean = parse(value)?.after(Date()) == false

    fun format(value: String?): String = parse(value)?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it) } ?: ""
}
