/*
 * Turns the recognised text of a document into its number and birth date. read finds the zone
 * lines and cuts out each field with its check digit. It rejects the text if any digit fails, and
 * only then reorders the birth date and gives it a century.
 */
package mrz

import java.util.Calendar

/**
 * What the machine-readable zone of an identity document gives: the [documentNumber] and the
 * holder's [birthDate] as dd.MM.yyyy.
 */
data class MrzInfo(val documentNumber: String, val birthDate: String) {

    companion object {
        const val PASSPORT_LINE = 44
        const val ID_CARD_LINE = 30

        /**
         * Reads the zone from recognised text: two lines of 44 on a passport, three lines of 30 on
         * an ID card, at the foot of the document. Null when there is no such zone or one of its
         * check digits fails.
         */
        fun read(text: String, lineLength: Int): MrzInfo? {
            val passport = lineLength == PASSPORT_LINE
            // Spaces are dropped first, because recognition can split a line; only lines of the
            // exact length in the zone's alphabet count.
            val zone = text.lines().map { it.replace(" ", "") }
                .filter { it.length == lineLength && it.matches(Regex("[A-Z0-9<]+")) }
                .takeLast(if (passport) 2 else 3)
            if (zone.size < (if (passport) 2 else 3)) return null

            // Each field is its data followed by its check digit.
            val fields = if (passport) {
                // On the passport's second line, the number is at 0-9, the birth date at 13-19,
                // the expiry at 21-27 and the personal number at 28-42. The composite of these
                // fields has its check digit at 43.
                val line = zone[1]
                listOf(
                    line.substring(0, 10),
                    line.substring(13, 20),
                    line.substring(21, 28),
                    line.substring(28, 43),
                    line.substring(0, 10) + line.substring(13, 20) + line.substring(21, 44),
                )
            } else {
                // ID card: the number is on the first line at 5-14, and the birth date and expiry
                // are on the second line at 0-6 and 8-14.
                val (first, second) = zone
                listOf(
                    first.substring(5, 15),
                    second.substring(0, 7),
                    second.substring(8, 15),
                    first.substring(5, 30) + second.substring(0, 7) + second.substring(8, 15) + second.substring(18, 30),
                )
            }
            // A field passes when the checkDigit of its data equals the value of its last
            // character: "520727" weighs 35+6+0+49+6+7 = 103, so its digit must be 3.
            if (fields.any { checkDigit(it.dropLast(1)) != value(it.last()) }) return null

            val birth = fields[1]
            val year = birth.substring(0, 2).toInt()
            // A two-digit year above the current year's last two digits goes to the 1900s: with
            // the current year ending in 30, 45 gives 1945 and 12 gives 2012.
            val century = if (year > Calendar.getInstance().get(Calendar.YEAR) % 100) 1900 else 2000
            return MrzInfo(
                fields[0].dropLast(1).trimEnd('<'),
                "${birth.substring(4, 6)}.${birth.substring(2, 4)}.${century + year}",
            )
        }

        /**
         * Weights 7, 3, 1 repeat over the characters; digits count as themselves, A-Z as 10-35
         * and the filler < as 0.
         */
        fun checkDigit(data: String): Int =
            data.foldIndexed(0) { index, sum, char -> sum + value(char) * intArrayOf(7, 3, 1)[index % 3] } % 10

        private fun value(char: Char): Int = when (char) {
            in '0'..'9' -> char - '0'
            in 'A'..'Z' -> char - 'A' + 10
            else -> 0
        }
    }
}
