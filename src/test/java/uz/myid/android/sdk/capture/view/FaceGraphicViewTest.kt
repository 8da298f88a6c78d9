/*
 * Tests FaceGraphicView's guidance. Each view is laid out at a fixed size and given a listener
 * that records each message with its delay. On onReadyToCapture the listener resets the guidance,
 * as a screen does after taking the photo. guidance feeds one face with its box in view
 * coordinates and expects exactly one message.
 */
package uz.myid.android.sdk.capture.view

import android.app.Activity
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import camera.CameraListener
import com.google.mlkit.vision.face.Face
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.AppSettings

@RunWith(RobolectricTestRunner::class)
class FaceGraphicViewTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Shared by the listener of every view built in a test.
     */
    private val calls = mutableListOf<String>()

    /**
     * A 300x400 view: its oval is 210 wide and 273 high around (150, 200).
     */
    private fun view() = FaceGraphicView(activity).apply {
        activity.setContentView(this)
        // 1 shl 30 is MeasureSpec.EXACTLY, so the view measures exactly 300 by 400 before layout.
        measure(300 or (1 shl 30), 400 or (1 shl 30))
        layout(0, 0, 300, 400)
        setCameraListener(object : CameraListener {
            override fun onMessage(message: String, delay: Int) {
                calls += "$message $delay"
            }

            override fun onReadyToCapture() {
                calls += "capture"
                resetGuidance()
            }
        })
        // Cleared after setup, so only messages caused by the test's own faces count.
        calls.clear()
    }

    /**
     * Defaults are a straight head with open eyes, so only the argument under test can fail; a
     * null right eye means no probability was reported.
     */
    private fun guidance(box: RectF, angle: Float = 0f, eyes: Float? = 1f): String {
        view().onFaceDetected(Face(Rect(), headEulerAngleY = angle, leftEyeOpenProbability = 1f, rightEyeOpenProbability = eyes), box)
        return calls.single()
    }

    @Test
    fun eachFailedCheckShowsItsMessage() {
        AppSettings.locale = Locale.ENGLISH
        // A 100 by 100 box is small beside the 210 by 273 oval.
        assertEquals("Come closer 0", guidance(RectF(100f, 150f, 200f, 250f)))
        // A 260 by 300 box is larger than the oval.
        assertEquals("Move away from camera 0", guidance(RectF(20f, 50f, 280f, 350f)))
        // This box's centre, (90, 100), is far from the oval's centre.
        assertEquals("Make sure your face is in the dedicated space 0", guidance(RectF(0f, 0f, 180f, 200f)))
        // The box fits, and a Y angle of 12.5 degrees alone fails.
        assertEquals("Keep your head straight 0", guidance(RectF(60f, 80f, 240f, 320f), angle = 12.5f))
        // A missing right-eye probability counts as closed.
        assertEquals("Make sure your eyes are opened 0", guidance(RectF(60f, 80f, 240f, 320f), eyes = null))
        AppSettings.locale = Locale("ru")
        assertEquals("Подойдите ближе 0", guidance(RectF(100f, 150f, 200f, 250f)))
    }

    @Test
    fun aFaceThatHoldsStillCountsEverySecondThenAsksForThePhoto() {
        AppSettings.locale = Locale.ENGLISH
        // The box fits, and a 12 degree X angle with half-open eyes does not stop the count. Per
        // the expected list, the space message repeats with delays 1, 2 and 3 a second apart, then
        // comes capture, and the listener's reset reports delay 0.
        view().onFaceDetected(Face(Rect(), headEulerAngleX = 12f, leftEyeOpenProbability = 0.5f, rightEyeOpenProbability = 0.5f), RectF(60f, 80f, 240f, 320f))
        // Thirty 100 ms steps cover three seconds on both the looper clock and the wall clock.
        repeat(30) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val message = "Make sure your face is in the dedicated space"
        assertEquals(listOf("$message 1", "$message 2", "$message 3", "capture", "$message 0"), calls)
    }
}
