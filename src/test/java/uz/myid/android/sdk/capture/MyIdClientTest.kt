/*
 * Tests MyIdClient in both directions. createIntent picks the first screen from the config, and
 * handleActivityResult turns a result code, with the result and error kept in AppSettings, into
 * one listener call. dispatch prepares that state as a screen would leave it. Recorder records
 * every call and can throw for its first calls, which shows how the client reacts to a failing
 * host. After each dispatch the session values in AppSettings must be back at their defaults.
 */
package uz.myid.android.sdk.capture

import android.app.Activity
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.AppSettings
import uz.myid.android.sdk.presentation.auth.MyIdAuth
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection
import uz.myid.android.sdk.presentation.face.MyIdOnlyFaceDetection

@RunWith(RobolectricTestRunner::class)
class MyIdClientTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun opens(config: MyIdConfig) = MyIdClient().createIntent(activity, config).component!!.className

    @Test
    fun routesByEntryTypeAndData() {
        val face = MyIdFaceDetection::class.java.name
        val auth = MyIdAuth::class.java.name
        // A 14-character sdkHash, or a passport number with a birth date that exists, goes
        // straight to the face screen.
        assertEquals(face, opens(MyIdConfig(sdkHash = "12345678901234")))
        assertEquals(face, opens(MyIdConfig(passportData = "AA1234567", dateOfBirth = "01.01.1990")))
        // A 14-digit passportData is also accepted when the birth date exists.
        assertEquals(face, opens(MyIdConfig(passportData = "12345678901234", dateOfBirth = "29.02.2000")))
        // One character short of 14 is enough to fall back to the auth screen.
        assertEquals(auth, opens(MyIdConfig(sdkHash = "1234567890123")))
        // Passport letters must be uppercase.
        assertEquals(auth, opens(MyIdConfig(passportData = "aa1234567", dateOfBirth = "01.01.1990")))
        // A day that does not exist in that year is refused.
        assertEquals(auth, opens(MyIdConfig(passportData = "AA1234567", dateOfBirth = "29.02.2001")))
        // A birth date in the future is refused.
        assertEquals(auth, opens(MyIdConfig(passportData = "AA1234567", dateOfBirth = "01.01.2999")))
        // Only day.month.year with dots is accepted.
        assertEquals(auth, opens(MyIdConfig(passportData = "AA1234567", dateOfBirth = "1990-01-01")))
        // The FACE entry opens the face-only screen even with no data.
        assertEquals(MyIdOnlyFaceDetection::class.java.name, opens(MyIdConfig(entryType = MyIdEntryType.FACE)))

        // Starts the routed screen with the given request code and also saves the config. The
        // sdkHash then reads back as AppSettings.pinfl.
        MyIdClient().startActivityForResult(activity, 7, MyIdConfig(sdkHash = "12345678901234", locale = Locale("ru")))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(7 to face, started.requestCode to started.intent.component!!.className)
        assertEquals("12345678901234" to "ru", AppSettings.pinfl to AppSettings.locale.language)
    }

    /**
     * Records each call before throwing for the first failures calls, so calls lists failed
     * attempts too.
     */
    private class Recorder(private val failures: Int) : MyIdResultListener {
        val calls = mutableListOf<String>()

        private fun record(call: String) {
            calls += call
            if (calls.size <= failures) throw IllegalStateException("host failed")
        }

        override fun onSuccess(result: MyIdResult) = record("success ${result.code} ${result.comparison} ${result.bitmap}")
        override fun onError(exception: MyIdException) = record("error ${exception.code} ${exception.message}")
        override fun onUserExited() = record("exit")
    }

    /**
     * Leaves the state a finished screen would: a saved config, a result with a 1x1 bitmap, code 1
     * and comparison 0.9, and an error with code 4. Returns the calls the client made.
     */
    private fun dispatch(code: Int, entry: MyIdEntryType = MyIdEntryType.AUTH, language: String = "en", failures: Int = 0): List<String> {
        AppSettings.saveConfig(MyIdConfig(entryType = entry, locale = Locale(language)))
        AppSettings.lastResult = MyIdResult(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888), 1, 0.9)
        AppSettings.lastError = MyIdException("not found", 4)
        return Recorder(failures).also { MyIdClient().handleActivityResult(code, it) }.calls
    }

    @Test
    fun eachResultCodeReachesItsListenerCallAndTheSessionIsReset() {
        // 100 is success and passes on the saved result, bitmap included.
        assert(dispatch(100).single().startsWith("success 1 0.9 android.graphics.Bitmap"))
        // 103 passes the saved error on unchanged.
        assertEquals(listOf("error 4 not found"), dispatch(103))
        // 102 builds its own camera message in the saved locale instead of using the saved error.
        assertEquals(listOf("error 102 Camera access denied"), dispatch(102))
        assertEquals(listOf("error 102 Доступ к камере запрещен"), dispatch(102, language = "ru"))
        // Code 20 is also built from the locale, and a locale without its own strings gets the
        // Uzbek text.
        assertEquals(listOf("error 20 Sur'atning sifati past yoki sur'at xira"), dispatch(20, language = "de"))
        // A cancelled result is a user exit.
        assertEquals(listOf("exit"), dispatch(Activity.RESULT_CANCELED, MyIdEntryType.FACE))

        // After each dispatch the entry type is back to AUTH and the locale to uz.
        assertEquals(MyIdEntryType.AUTH to "uz", AppSettings.entryType to AppSettings.locale.language)
        // The stored result and error are cleared too: a null code and code 0.
        assertEquals(null to 0, AppSettings.lastResult.code to AppSettings.lastError.code)
    }

    @Test
    fun aListenerThatThrowsGetsOneMoreCall() {
        // For AUTH a thrown onSuccess is retried as onSuccess, now without the bitmap.
        assertEquals("success 1 0.9 null", dispatch(100, failures = 1)[1])
        // A thrown onError is followed by onUserExited.
        assertEquals("exit", dispatch(103, failures = 1)[1])
        // For FACE a thrown onSuccess becomes onError with code 103 and the thrown message.
        assertEquals("error 103 host failed", dispatch(100, MyIdEntryType.FACE, failures = 1)[1])
        // When the second call throws too, the session is still reset.
        assertThrows(IllegalStateException::class.java) { dispatch(100, MyIdEntryType.FACE, failures = 2) }
        assertEquals(MyIdEntryType.AUTH to null, AppSettings.entryType to AppSettings.lastResult.code)
    }
}
