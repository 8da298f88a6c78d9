/*
 * Thin wrappers over the view extension functions, so screens have one place to build text views,
 * white rounded backgrounds and dp sizes, and to set fonts and click actions.
 */
package app.text

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import common.click
import extensions.applyFont
import extensions.dpToPx
import extensions.roundedBackground
import uz.myid.android.sdk.R

object ViewFactory {
    fun roundedBackground(context: Context, radiusDp: Int) = context.roundedBackground(radiusDp, Color.WHITE)

    fun createTextView(context: Context): TextView = extensions.createTextView(context)

    fun dp(context: Context, value: Int) = context.dpToPx(value)

    /**
     * Sets the medium font and a 16 sp size, leaving colour and layout unchanged.
     */
    fun applyDefaults(view: TextView) {
        view.applyFont(R.font.myid_medium)
        view.textSize = 16f
    }
}

object ViewStyler {
    fun setFont(view: TextView, fontRes: Int) = view.applyFont(fontRes)

    fun setOnClick(view: View, action: () -> Unit) = view.click(action)
}
