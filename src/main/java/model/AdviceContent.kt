package model

/**
 * An advice screen: a title and up to three lines, each with its icon; an empty line is hidden.
 */
data class AdviceContent(
    val title: String,
    val first: String = "",
    val second: String = "",
    val third: String = "",
    val firstIcon: Int = 0,
    val secondIcon: Int = 0,
    val thirdIcon: Int = 0,
)
