/*
 * Checks localized texts, the two appender helpers and two custom views under Robolectric. The
 * text test saves a new config in AppSettings before each read, because the texts take the locale
 * and phone number from there. The view test builds real views in a plain activity and runs the
 * main looper so their animations play. Animation counts are compared before and after, not as
 * absolute numbers.
 */
package app.details

import android.animation.AnimationHandler
import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.text.StringAppender
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.AppSettings
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.model.OrganizationDetails
import uz.myid.android.sdk.presentation.common.components.LoadingView
import uz.myid.android.sdk.presentation.common.components.QrFrameView

@RunWith(RobolectricTestRunner::class)
class TextsAndViewsTest {

    @Test
    fun textsFollowTheLocaleAndTheTitleEndsWithThePhoneNumber() {
        // A new config is saved for each language before reading. German has no strings of its
        // own, and the expected list shows it falling back to the Uzbek texts.
        val titles = listOf("en", "ru", "uz", "de").map { language ->
            AppSettings.saveConfig(MyIdConfig(locale = Locale(language), organizationDetails = OrganizationDetails("71 2000000")))
            ScanTexts.customerServiceTitle() + " / " + ScanTexts.sendingPhotoText()
        }
        assertEquals(
            listOf(
                "Customer Service 71 2000000 / Sending photo",
                "Служба поддержки пользователей 71 2000000 / Отправка фото",
                "Mijozlarga xizmat ko'rsatish 71 2000000 / Rasm yuborilmoqda",
                "Mijozlarga xizmat ko'rsatish 71 2000000 / Rasm yuborilmoqda",
            ),
            titles,
        )
    }

    @Test
    fun appendersAddToTheCallersBuilder() {
        val builder = StringBuilder("a")
        // The helper both returns the text and changes the builder it is given, so after this call
        // the result and the builder both read ab;.
        assertEquals("ab;" to "ab;", StringAppender.appendStringAndChar(builder, "b", ';') to builder.toString())
        // A null string is appended as the word null, after what the builder already held, giving
        // ab;null,.
        assertEquals("ab;null,", StringAppender.appendStringAndChar(builder, null, ','))
        // The organization's phone number is appended after the builder's existing prefix.
        assertEquals("Tel: 71 2000000", PhoneNumberAppender.appendPhoneNumber(OrganizationDetails("71 2000000"), StringBuilder("Tel: ")))
    }

    @Test
    fun loadingShowsTheSpinnerAboveTheMessageAndTheScannerBarSweeps() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loading = LoadingView(activity).apply { setMessage("Sending photo") }
        // The spinner is LoadingView's first child and the message TextView its second.
        assertEquals(ProgressBar::class.java to "Sending photo", loading.getChildAt(0).javaClass to (loading.getChildAt(1) as TextView).text)

        val frame = QrFrameView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(frame, 300, 300) })
        // In QrFrameView the frame image is child 0 and the sweeping bar is child 1.
        val bar = (frame as ViewGroup).getChildAt(1)
        // Before the looper runs, the bar has not moved.
        assertEquals(0f, bar.translationY)
        shadowOf(Looper.getMainLooper()).idle()
        // The sweep starts at 16 dp once the frame is laid out (Robolectric plays one sweep down and back to 16 dp).
        assertEquals(R.drawable.myid_icon_qr_frame to 16f, shadowOf((frame.getChildAt(0) as ImageView).drawable).createdFromResId to bar.translationY)
        // The sweep starts again when the frame is attached again, and stops when it is detached.
        val parent = frame.parent as ViewGroup
        // Other views' animations may also be running, so the checks look only at the change from
        // this count.
        val running = AnimationHandler.getAnimationCount()
        parent.removeView(frame)
        parent.addView(frame)
        // Attaching the frame again adds exactly one animation, the restarted sweep.
        assertEquals(running + 1, AnimationHandler.getAnimationCount())
        parent.removeView(frame)
        // Detaching removes that sweep again.
        assertEquals(running, AnimationHandler.getAnimationCount())
    }
}
