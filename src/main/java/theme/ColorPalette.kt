/*
 * ARGB colours; toInt keeps the bits of these Long literals.
 */
package theme

object ColorPalette {
    const val divider = 0xFFE0E0E0.toInt()
    const val COLOR_BLUE = 0xFF1E5BD6.toInt()
    const val COLOR_GREEN_LIGHT = 0xFF4CAF50.toInt()
}
