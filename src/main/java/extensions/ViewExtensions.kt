/*
 * Small view helpers that the other screens build on.
 */
package extensions

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat

/**
 * Truncates toward zero: 3 dp at density 2.625 is 7.875, so 7 px.
 */
fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

fun Context.roundedBackground(radiusDp: Int, color: Int): GradientDrawable =
    GradientDrawable().apply {
        cornerRadius = dpToPx(radiusDp).toFloat()
        setColor(color)
    }

fun createTextView(context: Context): TextView = TextView(context).apply { setTextColor(Color.BLACK) }

fun TextView.applyFont(fontRes: Int) {
    typeface = ResourcesCompat.getFont(context, fontRes)
}
