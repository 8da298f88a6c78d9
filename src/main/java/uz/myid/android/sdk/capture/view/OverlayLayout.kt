/*
 * A translucent layer with an oval hole over the camera preview.
 */
package uz.myid.android.sdk.capture.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.widget.FrameLayout

/**
 * Veils the preview outside the oval.
 */
class OverlayLayout(context: Context) : FrameLayout(context) {

    private val paint = Paint().apply { color = 0xB3FFFFFF.toInt() }

    init {
        // A ViewGroup skips onDraw by default, so without this the veil would never be painted.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        val width = width.toFloat()
        val height = height.toFloat()
        val veil = Path().apply {
            // EVEN_ODD leaves the area covered by both the rectangle and the oval unfilled.
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width, height, Path.Direction.CW)
            addOval(OvalView.ovalRect(width, height), Path.Direction.CW)
        }
        canvas.drawPath(veil, paint)
    }
}
