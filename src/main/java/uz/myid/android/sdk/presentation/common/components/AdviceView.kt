/*
 * Builds the advice screen's view tree in code. All children are properties, which Kotlin
 * initialises in declaration order after the superclass constructor, so they exist when init adds
 * them. init stacks them vertically on white, with 48 dp side and 24 dp top and bottom padding.
 * Fixed labels are picked from the session locale at construction, so a later locale change does
 * not relabel an existing view.
 */
package uz.myid.android.sdk.presentation.common.components

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import extensions.applyFont
import extensions.createTextView
import extensions.dpToPx
import extensions.roundedBackground
import layout.LayoutParamsFactory
import settings.AppSettings
import theme.ColorPalette
import uz.myid.android.sdk.R

/**
 * Vertical layout of an advice or access-limited screen: an image, a title, a guide line, three
 * advice lines, the customer-service line and the two buttons. The screen fills in the texts.
 */
internal class AdviceView : LinearLayout {

    val adviceImage = ImageView(context).apply {
        layoutParams = LayoutParamsFactory.create(context, 96, 96)
    }
    val adviceTitle = text(18f, R.font.myid_bold, marginTop = 16).apply { gravity = Gravity.CENTER }
    val adviceGuide = text(16f, R.font.myid_bold, marginTop = 24).apply {
        // Only the language code counts: en and ru have their own text, and every other language
        // gets the Uzbek one.
        text = when (AppSettings.locale.language) {
            "en" -> "Please do the following:"
            "ru" -> "Пожалуйста, сделайте следующее:"
            else -> "Iltimos, quyidagilarni bajaring:"
        }
    }
    val adviceFirst = text(15f, R.font.myid_medium, marginTop = 12)
    val adviceSecond = text(15f, R.font.myid_medium, marginTop = 12)
    val adviceThird = text(15f, R.font.myid_medium, marginTop = 12)
    val callMessage = text(15f, R.font.myid_medium, marginTop = 0)
    /**
     * callMessage sits inside this tinted box, so it is not added to the root directly.
     */
    val callLayout = LinearLayout(context).apply {
        layoutParams = LayoutParamsFactory.create(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, marginTop = 24)
        setPadding(context.dpToPx(32), context.dpToPx(24), context.dpToPx(32), context.dpToPx(24))
        background = context.roundedBackground(8, 0xFFEEF3FC.toInt())
        addView(callMessage)
    }
    /**
     * Labels resolve once per instance, and the lambda receives the language code.
     */
    val buttonTryAgain = button(ColorPalette.COLOR_BLUE, Color.WHITE) {
        when (it) {
            "en" -> "Try again"
            "ru" -> "Попробовать снова"
            else -> "Qayta urinish"
        }
    }
    val buttonExit = button(0xFFE0E0E0.toInt(), Color.BLACK) {
        when (it) {
            "en" -> "Exit"
            "ru" -> "Выйти"
            else -> "Chiqish"
        }
    }

    /**
     * The attribute constructors allow inflation from XML, and all three build the same children.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(context.dpToPx(48), context.dpToPx(24), context.dpToPx(48), context.dpToPx(24))
        setBackgroundColor(Color.WHITE)
        // The list order is the on-screen order, from top to bottom.
        listOf(adviceImage, adviceTitle, adviceGuide, adviceFirst, adviceSecond, adviceThird, callLayout, buttonTryAgain, buttonExit)
            .forEach { addView(it) }
    }

    /**
     * Every text row spans the width and wraps its height, with only a top margin in dp.
     */
    private fun text(size: Float, font: Int, marginTop: Int): TextView = createTextView(context).apply {
        layoutParams = LayoutParamsFactory.create(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, marginTop)
        applyFont(font)
        textSize = size
    }

    /**
     * Buttons are text rows with centred text, 36 dp vertical padding and an 8 dp rounded fill,
     * each 16 dp below the view above it.
     */
    private fun button(color: Int, textColor: Int, label: (String) -> String): TextView = text(16f, R.font.myid_bold, 16).apply {
        gravity = Gravity.CENTER
        setPadding(0, context.dpToPx(36), 0, context.dpToPx(36))
        background = context.roundedBackground(8, color)
        setTextColor(textColor)
        text = label(AppSettings.locale.language)
    }
}
