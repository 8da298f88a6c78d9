/*
 * Tests the face screen, mostly through runExample, and judges each outcome by the host's last
 * line. One test writes the view model state directly to see which error codes show advice and
 * which finish the screen. Another checks that destroying the screen stops its HTTP client.
 */
package uz.myid.android.sdk.presentation.face

import android.Manifest
import example.runExample
import java.util.Locale
import kotlinx.coroutines.isActive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import remote.Resource
import server.IdentificationServer
import settings.AppSettings
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.presentation.common.components.AdviceView

/**
 * The face screen as the example host opens it, against the stand-in camera and server.
 */
@RunWith(RobolectricTestRunner::class)
class MyIdFaceDetectionTest {

    /**
     * JUnit 4 builds one instance per test, so each test gets a new server. The 3-second lock
     * keeps the access-limit countdown short enough to watch.
     */
    private val server = IdentificationServer(lockSeconds = 3).start()

    @After
    fun stop() = server.stop()

    private fun run(vararg inputs: Pair<String, String>) = runExample(mapOf(*inputs), server)

    @Test
    fun aHeldFaceIsSentAndTheServerAnswerReachesTheHost() {
        // withPhoto makes the host's result carry the captured 480x640 picture.
        val log = run("sdkHash" to "12345678901234", "withPhoto" to "true")
        assertTrue(log.containsAll(listOf("screen: Make sure your face is in the dedicated space | 2", "screen: Sending photo")))
        assertEquals("host: onSuccess code=1 comparison=0.93 photo=480x640", log.last())
    }

    @Test
    fun faceEntryGetsTheLivenessAnswer() {
        // For FACE the answer carries no comparison.
        val log = run("entry" to "FACE", "locale" to "ru")
        assertEquals("opened: .presentation.face.MyIdOnlyFaceDetection", log.first())
        assertEquals("host: onSuccess code=1 comparison=null photo=null", log.last())
    }

    @Test
    fun aPersonTheServerDoesNotHoldIsAnError() {
        // A person the server does not hold gives error code 4.
        val log = run("passport" to "AB7654321", "birthDate" to "01.01.1990")
        assertEquals("host: onError code=4 message=Person not found", log.last())
    }

    @Test
    fun aFaceTooFarIsNotCapturedAndBackIsAUserExit() {
        // A face covering 0.3 of the width never passes the size check, so the screen waits on its
        // message until the scripted back.
        val log = run("sdkHash" to "12345678901234", "picture" to "face:0.3")
        assertEquals(listOf("screen: Come closer", "user: back", "host: onUserExited"), log.drop(1))
    }

    @Test
    fun aRefusedCameraIsError102() {
        // The refusal message follows the uz locale input.
        val log = run("sdkHash" to "12345678901234", "camera" to "denied", "locale" to "uz")
        assertEquals("host: onError code=102 message=Ilova uchun kameradan foydalanishga ruxsat berilmagan", log.last())
    }

    @Test
    fun blurryPhotosGiveAdviceThenTheAccessLimitCountsDown() {
        // Advice appears three times before the access-limit screen. The scripted retries run out,
        // and the default back exits.
        val log = run("sdkHash" to "12345678901234", "picture" to "face:0.6:blurry", "actions" to "retry,retry,retry")
        val screens = log.filter { it.startsWith("screen: Bad or blurry image") || it.startsWith("screen: ACCESS") }
        assertEquals(3, screens.count { it.startsWith("screen: Bad or blurry image | Please do the following:") })
        // While locked, the wait shows as minutes and seconds; once it ends, the text changes and
        // Try again appears.
        assertTrue(screens.any { it.contains("You can try again in 00:02 | Customer Service 71 2000000 | Exit") })
        assertTrue(screens.any { it.contains("You can try again now | Customer Service 71 2000000 | Try again | Exit") })
        assertEquals("host: onUserExited", log.last())
    }

    @Test
    fun errorCodesChooseAdviceOrFinish() {
        // Granted up front, because no runner answers permission requests here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        AppSettings.saveConfig(MyIdConfig(sdkHash = "12345678901234", locale = Locale.ENGLISH))
        val screen = Robolectric.buildActivity(MyIdFaceDetection::class.java).setup().get()
        val advice = screen.findViewById<AdviceView>(R.id.myidAdviceView)
        // Writing the state directly skips the server. Code 22 shows one line of advice, with the
        // second line hidden.
        screen.viewModel.state.value = Resource.Error(MyIdException("x", 22))
        shadowOf(screen.mainLooper).idle()
        assertEquals("Several faces in the image" to "There must be only one person in the image", advice.adviceTitle.text to advice.adviceFirst.text)
        assertEquals(android.view.View.GONE, advice.adviceSecond.visibility)

        // Code 122 shows no advice: the screen finishes with 103 and keeps the error for the
        // client.
        screen.viewModel.state.value = Resource.Error(MyIdException(null, 122))
        shadowOf(screen.mainLooper).idle()
        assertEquals(103 to 122, shadowOf(screen).resultCode to AppSettings.lastError.code)

        // A birth date that does not exist makes the screen finish with 103 at start, with the
        // internal-error message.
        AppSettings.saveConfig(MyIdConfig(clientHash = "hash", passportData = "AA1234567", dateOfBirth = "31.02.1990", locale = Locale.ENGLISH))
        val invalid = Robolectric.buildActivity(MyIdFaceDetection::class.java).setup().get()
        assertEquals(103 to "MyID internal error. Call the number 00 0000000", shadowOf(invalid).resultCode to AppSettings.lastError.message)
    }

    @Test
    fun aClosedScreenClosesItsHttpClient() {
        val screen = Robolectric.buildActivity(MyIdFaceDetection::class.java).setup()
        // The client is read before destroy and must no longer be active afterwards.
        val client = screen.get().viewModel.faceRepository.client
        screen.destroy()
        assertFalse(client.isActive)
    }
}
