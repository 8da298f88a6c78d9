/*
 * Shows a dialog, built in code without XML, that asks the user to choose between an ID card and a
 * passport. onCreateView stacks a title, the ID card label, a divider and the passport label in a
 * vertical rounded layout. onViewCreated then makes the window background transparent and wires
 * both labels. A tap on either label reports the choice through listener and closes the dialog.
 */
package app.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.text.ViewFactory
import app.text.ViewStyler
import layout.LayoutParamsFactory
import settings.AppSettings
import theme.ColorPalette
import uz.myid.android.sdk.R

class DocumentTypeDialog : DialogFragment() {

    /**
     * Receives the user's choice; if listener is null when a label is tapped, the dialog still
     * closes but no one is told.
     */
    interface DocumentTypeListener {
        fun onIdCardSelected()
        fun onPassportSelected()
    }

    var listener: DocumentTypeListener? = null

    /**
     * Lazy because createLabel calls requireContext, which throws until the fragment is attached;
     * the first read happens in onCreateView. English and Russian share the same text.
     */
    private val idCardLabel by lazy {
        createLabel(
            when (AppSettings.locale.language) {
                "en", "ru" -> "ID Card"
                else -> "ID Karta"
            }
        )
    }

    private val passportLabel by lazy {
        createLabel(
            when (AppSettings.locale.language) {
                "en" -> "Passport"
                "ru" -> "Паспорт"
                else -> "Pasport"
            }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        return LinearLayout(ctx).apply {
            layoutParams = ViewGroup.LayoutParams(
                LayoutParamsFactory.dimension(ctx, ViewGroup.LayoutParams.MATCH_PARENT),
                LayoutParamsFactory.dimension(ctx, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            background = ViewFactory.roundedBackground(ctx, 12)
            orientation = LinearLayout.VERTICAL
            setPadding(0, 0, 0, ViewFactory.dp(ctx, 12))
            removeAllViews()

            val titleLabel = ViewFactory.createTextView(ctx).apply {
                layoutParams = LayoutParamsFactory.layoutParams(ctx, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                ViewStyler.setFont(this, R.font.myid_bold)
                gravity = Gravity.CENTER_VERTICAL
                val pad = ViewFactory.dp(ctx, 20)
                setPadding(pad, pad, pad, pad)
                text = when (AppSettings.locale.language) {
                    "en" -> "Choose the document type"
                    "ru" -> "Выберите тип документа"
                    else -> "Hujjat turini tanlang"
                }
                textSize = 18f
            }
            addView(titleLabel)
            addView(idCardLabel)

            val divider = View(ctx).apply {
                setBackgroundColor(ColorPalette.divider)
                // A divider one unit tall, with 20 as its left and right margins, separates the
                // two options.
                layoutParams = LayoutParamsFactory.layoutParams(ctx, ViewGroup.LayoutParams.MATCH_PARENT, 1, leftMargin = 20, rightMargin = 20)
            }
            addView(divider)
            addView(passportLabel)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the dialog window's default background so only the rounded layout background is
        // visible around the content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        ViewStyler.setOnClick(idCardLabel) {
            listener?.onIdCardSelected()
            // dismissAllowingStateLoss lets the tap close the dialog even after the host has saved
            // its state, where a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
        ViewStyler.setOnClick(passportLabel) {
            listener?.onPassportSelected()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Builds one full-width option row with vertically centred text; the padding is set after
     * ViewFactory.applyDefaults so that 20 sideways and 16 vertically take effect.
     */
    private fun createLabel(text: String): TextView {
        val ctx = requireContext()
        return ViewFactory.createTextView(ctx).apply {
            layoutParams = LayoutParamsFactory.layoutParams(ctx, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_VERTICAL
            ViewFactory.applyDefaults(this)
            setPadding(ViewFactory.dp(ctx, 20), ViewFactory.dp(ctx, 16), ViewFactory.dp(ctx, 20), ViewFactory.dp(ctx, 16))
            this.text = text
        }
    }
}
