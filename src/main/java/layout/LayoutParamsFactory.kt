/*
 * Builds LinearLayout params from dp values for views that are made in code.
 */
package layout

import android.content.Context
import android.widget.LinearLayout
import extensions.dpToPx

/**
 * Sizes and margins are in dp; -1 and -2 stay MATCH_PARENT and WRAP_CONTENT. The params carry
 * margins, so any ViewGroup that takes MarginLayoutParams accepts them.
 */
object LayoutParamsFactory {
    /**
     * Negative values are the MATCH_PARENT and WRAP_CONTENT constants and pass through unchanged;
     * 96 at density 3 gives 288 px.
     */
    fun dimension(context: Context, value: Int): Int = if (value < 0) value else context.dpToPx(value)

    fun layoutParams(
        context: Context,
        width: Int,
        height: Int,
        leftMargin: Int = 0,
        rightMargin: Int = 0,
        marginTop: Int = 0,
    ) = LinearLayout.LayoutParams(dimension(context, width), dimension(context, height)).apply {
        // The bottom margin is always zero.
        setMargins(context.dpToPx(leftMargin), context.dpToPx(marginTop), context.dpToPx(rightMargin), 0)
    }

    fun create(context: Context, width: Int, height: Int, marginTop: Int = 0) =
        layoutParams(context, width, height, marginTop = marginTop)
}
