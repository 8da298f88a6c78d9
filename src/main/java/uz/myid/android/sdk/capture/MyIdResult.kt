package uz.myid.android.sdk.capture

import android.content.Intent
import android.graphics.Bitmap

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import app.text.TextManager
import app.text.TextSource

import settings.AppSettings
import settings.DefaultSettings

/**
 * Extension for [FragmentActivity] to register a result launcher for SDK starting with
 * [ActivityResultContracts.StartActivityForResult].
 * The [listener] will receive the result of the SDK activity lifecycle.
 *
 * @param listener The [MyIdResultListener] to receive the SDK activity result.
 * @return The [ActivityResultLauncher] for launching SDK activities with [ActivityResultContracts.StartActivityForResult].
 */
fun FragmentActivity.takeUserResult(listener: MyIdResultListener): ActivityResultLauncher<Intent> {
    return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleLauncherResult(listener, result)
    }
}

/**
 * Extension for [Fragment] to register a result launcher for SDK starting with
 * [ActivityResultContracts.StartActivityForResult].
 * The [listener] will receive the result of the SDK activity lifecycle.
 *
 * @param listener The [MyIdResultListener] to receive the SDK activity result.
 * @return The [ActivityResultLauncher] for launching SDK activities with [ActivityResultContracts.StartActivityForResult].
 */
fun Fragment.takeUserResult(listener: MyIdResultListener): ActivityResultLauncher<Intent> {
    return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleFragmentResult(listener, result)
    }
}

/**
 * Each result code leads to one listener call: 100 success with lastResult, 103 lastError, 102
 * camera denied, 20 blurry image, and any other code counts as a user exit. Session settings are
 * then reset, also when the listener throws.
 */
internal fun dispatchResult(resultCode: Int, listener: MyIdResultListener) {
    // This runs before any callback, so the AUTH text source is set while the listener handles the
    // result.
    if (AppSettings.entryType == MyIdEntryType.AUTH) {
        TextManager.setSource(TextSource)
    }
    try {
        when (resultCode) {
            100 -> listener.onSuccess(AppSettings.lastResult)
            103 -> listener.onError(AppSettings.lastError)
            102 -> {
                // Any language other than uz, ru or en gets the Uzbek message.
                val errorMessage = when (AppSettings.locale.language) {
                    "uz" -> "Ilova uchun kameradan foydalanishga ruxsat berilmagan"
                    "ru" -> "Доступ к камере запрещен"
                    "en" -> "Camera access denied"
                    else -> "Ilova uchun kameradan foydalanishga ruxsat berilmagan"
                }

                listener.onError(MyIdException(errorMessage, 102))
            }

            20 -> {
                val errorMessage = when (AppSettings.locale.language) {
                    "uz" -> "Sur'atning sifati past yoki sur'at xira"
                    "ru" -> "Размытая фотография"
                    "en" -> "Bad or blurry image"
                    else -> "Sur'atning sifati past yoki sur'at xira"
                }

                listener.onError(MyIdException(errorMessage, 20))
            }

            else -> {
                listener.onUserExited()
            }
        }
    } catch (e: Throwable) {
        // If a listener call throws, AUTH code 100 reports success again using only code and
        // comparison from lastResult. Other AUTH codes report a user exit. Non-AUTH runs get error
        // 103 with the exception message.
        if (AppSettings.entryType == MyIdEntryType.AUTH) {
            if (resultCode == 100) {
                listener.onSuccess(
                    MyIdResult(
                        code = AppSettings.lastResult.code,
                        comparison = AppSettings.lastResult.comparison
                    )
                )
            } else {
                listener.onUserExited()
            }
        } else {
            listener.onError(MyIdException(e.message, 103))
        }
    } finally {
        // Reset the session state for the next run
        AppSettings.sessionId = ""
        AppSettings.pinCode = ""
        AppSettings.phone = ""
        AppSettings.documentId = ""
        AppSettings.passportNumber = ""

        AppSettings.faceThreshold = 0.5F
        AppSettings.timeout = DefaultSettings.timeout
        // entryType is read above at the AUTH checks, so it must be reset only after the result has
        // been dispatched.
        AppSettings.entryType = DefaultSettings.entryType
        AppSettings.baseUrl = DefaultSettings.baseUrl
        AppSettings.locale = DefaultSettings.locale
        AppSettings.retryCount = DefaultSettings.retryCount
        AppSettings.scale = DefaultSettings.scale
        AppSettings.limit = DefaultSettings.limit
        AppSettings.debug = false
        AppSettings.token = ""

        AppSettings.firstRun = true

        AppSettings.cancelled = false
        // lastResult and lastError are reset so a later dispatch cannot deliver this session's outcome
        // again.
        AppSettings.lastResult = DefaultSettings.result
        AppSettings.lastError = DefaultSettings.error
    }
}

/**
 * This and handleFragmentResult behave the same. Both pass only the result code on.
 */
private fun handleLauncherResult(listener: MyIdResultListener, result: ActivityResult) {
    dispatchResult(result.resultCode, listener)
}

private fun handleFragmentResult(listener: MyIdResultListener, result: ActivityResult) {
    dispatchResult(result.resultCode, listener)
}

/**
 * [bitmap] is the sent photo, present only when the config asked withPhoto.
 */
class MyIdResult(
    val bitmap: Bitmap? = null,
    val code: Int? = null,
    val comparison: Double? = null,
)
