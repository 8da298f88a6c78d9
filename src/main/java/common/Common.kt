/*
 * Shared view, text, activity and coroutine helpers for the screens. The visibility and click
 * helpers wrap plain View calls, and the text helpers build spans and compound drawables. The
 * activity helpers set a screen's window, orientation, status bar and locale, and runSafely logs
 * and swallows any Exception so that a failed call does not crash the screen.
 */
package common

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import extensions.dpToPx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import settings.AppSettings
import theme.ColorPalette

fun View.click(action: () -> Unit) = setOnClickListener { action() }

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.visibleOrGone(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

/**
 * Seconds as mm:ss, e.g. 75 -> "01:15".
 */
fun formatTime(seconds: Long): String = "%02d:%02d".format(seconds / 60, seconds % 60)

/**
 * Shows [text] with [part] in the accent colour; a [part] not found leaves the text plain.
 */
fun TextView.setTextWithHighlight(text: String, part: String) {
    // An empty part would match at index 0, so it is treated as not found. Only the first match is
    // coloured: "Call 1234" with "1234" colours characters 5 to 9.
    val start = if (part.isEmpty()) -1 else text.indexOf(part)
    this.text = SpannableString(text).apply {
        if (start >= 0) setSpan(ForegroundColorSpan(ColorPalette.COLOR_BLUE), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/**
 * Puts [icon] before the text; 0 removes it.
 */
fun TextView.setTextWithIcon(icon: Int) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
    // Puts 12 dp between the icon and the text, converted to pixels for this display.
    compoundDrawablePadding = context.dpToPx(12)
}

fun Activity.callPhone(phone: String) = runSafely {
    // ACTION_DIAL only opens the dialer with the number filled in; if no app handles it, runSafely
    // catches the exception.
    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
}

fun runSafely(action: () -> Unit) {
    try {
        action()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * The coroutine is cancelled when the owner's lifecycle is destroyed.
 */
fun LifecycleOwner.launchInLifecycle(block: suspend CoroutineScope.() -> Unit) = lifecycleScope.launch(block = block)

/**
 * Activity result launchers must be registered before the activity is started, so call this during
 * creation.
 */
fun ComponentActivity.registerPermissionLauncher(onResult: (Boolean) -> Unit): ActivityResultLauncher<String> =
    registerForActivityResult(ActivityResultContracts.RequestPermission(), onResult)

/**
 * The camera screen keeps the display on while it is shown.
 */
fun Activity.prepareWindow() = window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

fun Activity.setupActivity() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}

fun Activity.setupSystemBars() {
    window.statusBarColor = Color.WHITE
    WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
}

/**
 * The activity's resources take the session's locale.
 */
fun Activity.setupContext() {
    val config = Configuration(resources.configuration).apply { setLocale(AppSettings.locale) }
    // Texts read from resources after this call use the session locale; views that already show
    // text keep it.
    @Suppress("DEPRECATION")
    resources.updateConfiguration(config, resources.displayMetrics)
}
