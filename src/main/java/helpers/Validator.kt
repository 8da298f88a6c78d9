package helpers

/**
 * A token is a PINFL: 14 digits. A reference id is a passport series and number: two Latin
 * capitals and seven digits. A distribution id is a PINFL given as passport data.
 */
object Validator {
    fun isValidToken(value: String?): Boolean = value?.matches(Regex("\\d{14}")) == true

    fun isValidReferenceId(value: String?): Boolean = value?.matches(Regex("[A-Z]{2}\\d{7}")) == true

    fun isValidDistributionId(value: String?): Boolean = isValidToken(value)
}
