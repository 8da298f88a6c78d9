/*
 * Builds a loading indicator: a padded, centered vertical stack with an indeterminate spinner
 * above a styled message line. Both children are created lazily, but the init block forces them
 * into being and adds them in order, so callers only change the text through setMessage.
 */
package uz.myid.android.sdk.presentation.common.components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.setPadding
import extensions.applyFont
import extensions.createTextView
import extensions.dpToPx
import layout.LayoutParamsFactory
import theme.ColorPalette
import uz.myid.android.sdk.R

/**
 * Vertical, centered layout showing an indeterminate progress bar above a message.
 */
internal class LoadingView : LinearLayout {

    private val progressBar: ProgressBar by lazy {
        ProgressBar(context).apply {
            layoutParams = LayoutParamsFactory.create(context, 64, 64)
            isIndeterminate = true
            // The custom drawable replaces the platform's default spinner look.
            indeterminateDrawable = ContextCompat.getDrawable(
                context,
                R.drawable.myid_shape_progress
            )
        }
    }

    private val message: TextView by lazy {
        createTextView(context).apply {
            layoutParams = LayoutParamsFactory.create(
                context,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                marginTop = 24
            )
            applyFont(R.font.myid_medium)
            gravity = Gravity.CENTER
            setTextColor(ColorPalette.COLOR_BLUE)
            textSize = 18f
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after the superclass constructor on every constructor path, leaving exactly these two
     * children with the spinner first and therefore on top.
     */
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setPadding(context.dpToPx(16))
        removeAllViews()
        addView(progressBar)
        addView(message)
    }

    /**
     * Changes only the text, since init has already created and attached the message view.
     */
    fun setMessage(msg: String) {
        message.text = msg
    }
}
