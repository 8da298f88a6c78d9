/*
 * Draws the face target and judges where a detected face sits against it. The oval's rectangle
 * comes from ovalRect, which the overlay also uses so that its hole matches. updateOval reports
 * position and size, and the screen marks success through setFaceIsSuccess, which triggers a
 * redraw.
 */
package uz.myid.android.sdk.capture.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import extensions.dpToPx
import kotlin.math.abs
import kotlin.math.min
import theme.ColorPalette

/**
 * The oval that the face is to fill, green while the face holds still in it.
 */
class OvalView(context: Context) : View(context) {

    private var faceIsSuccess = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = context.dpToPx(4).toFloat()
    }

    /**
     * A face box narrower than 60% of the oval is too far, wider than 110% too close; it fits when
     * its centre lies within 15% of the oval's size from the oval's centre. [count] is the held
     * seconds so far.
     */
    fun updateOval(
        box: RectF,
        count: Int,
        callback: (isSuccess: Boolean, isTooFar: Boolean, isTooClose: Boolean) -> Unit,
    ) {
        val oval = ovalRect(width.toFloat(), height.toFloat())
        // This checks position only: a 1000 by 1600 view gives a 700 by 910 oval centred at 500,
        // 800, so the face centre may be off by 105 px across and 136.5 down.
        val isSuccess = abs(box.centerX() - oval.centerX()) <= oval.width() * 0.15f &&
            abs(box.centerY() - oval.centerY()) <= oval.height() * 0.15f
        // Size is judged by width alone: for that oval, a box under 420 px is too far and one over
        // 770 px is too close.
        callback(isSuccess, box.width() < oval.width() * 0.6f, box.width() > oval.width() * 1.1f)
    }

    fun setFaceIsSuccess(isSuccess: Boolean) {
        faceIsSuccess = isSuccess
        // invalidate schedules onDraw with the new colour.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = if (faceIsSuccess) ColorPalette.COLOR_GREEN_LIGHT else Color.WHITE
        canvas.drawOval(ovalRect(width.toFloat(), height.toFloat()), paint)
    }

    companion object {
        /**
         * Centred, 70% of the width across and 1.3 times as high, within 90% of the height.
         */
        fun ovalRect(width: Float, height: Float): RectF {
            // The height cap wins on wide or short views; otherwise the oval is 70% of the width
            // across.
            val ovalHeight = min(width * 0.7f * 1.3f, height * 0.9f)
            val ovalWidth = ovalHeight / 1.3f
            return RectF((width - ovalWidth) / 2, (height - ovalHeight) / 2, (width + ovalWidth) / 2, (height + ovalHeight) / 2)
        }
    }
}
