package uz.myid.android.sdk.presentation.common.components

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import extensions.dpToPx
import extensions.roundedBackground
import theme.ColorPalette
import uz.myid.android.sdk.R

/**
 * A custom view displaying a QR frame with an animated scanner bar.
 *
 * This view displays:
 * - A QR frame image on a transparent background
 * - A horizontal scanner bar that continuously moves up and down
 */
internal class QrFrameView : FrameLayout {

    private val frameImage: ImageView by lazy {
        ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            adjustViewBounds = true
            setBackgroundColor(Color.TRANSPARENT)
            setImageResource(R.drawable.myid_icon_qr_frame)
        }
    }

    private val scannerBar: View by lazy {
        View(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.dpToPx(3)
            ).apply {
                setMargins(context.dpToPx(14), 0, context.dpToPx(14), 0)
            }
            background = context.roundedBackground(100, ColorPalette.COLOR_GREEN_LIGHT)
        }
    }

    private var animator: ObjectAnimator? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        removeAllViews()
        addView(frameImage)
        // The bar is added after the frame image so it draws on top of it.
        addView(scannerBar)

        // The animation range depends on the frame height, so it starts after the first layout pass
        frameImage.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes this run once. Without it, every later layout
                // pass would start another animator on the same bar.
                frameImage.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val startY = context.dpToPx(16).toFloat()
                // The frame height is read here because it is zero before layout. Example: a 300
                // px frame at 2x density gives startY 32 and endY 268.
                val endY = frameImage.height.toFloat() - context.dpToPx(16)

                animator = ObjectAnimator
                    .ofFloat(scannerBar, "translationY", startY, endY)
                    .apply {
                        // Reverse with infinite repeats sweeps the bar down and back up forever,
                        // and each leg lasts 1600 ms.
                        repeatMode = ValueAnimator.REVERSE
                        repeatCount = ValueAnimator.INFINITE
                        interpolator = AccelerateDecelerateInterpolator()
                        duration = 1600L
                        start()
                    }
            }
        })
    }

    // The endless sweep holds this view while it runs, so it stops on detach and starts again on re-attach.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }
}
