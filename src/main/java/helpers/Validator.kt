/*
 * Format checks on identity input; matches tests the whole string, so "AA12345678" fails.
 */
package helpers

/**
 * A PINFL is 14 digits; passport data may also be one. A passport number is the series and
 * number: two Latin capitals and seven digits.
 */
object Validator {
    fun isValidPinfl(value: String?): Boolean = value?.matches(Regex("\\d{14}")) == true

    fun isValidPassportNumber(value: String?): Boolean = value?.matches(Regex("[A-Z]{2}\\d{7}")) == true
}
