/*
 * Stacks an overlay and an oval view, and turns ML Kit face detections into guidance messages for
 * a CameraListener. onFaceDetected acts at most once every 800 ms and asks the oval view to judge
 * the detection box. It then checks distance, fit, head pose and open eyes in that order and
 * reports the first failure through showGuidance. When every check passes, it starts a Timer that
 * runs PollTask each second. Any showGuidance call without faceIsSuccess cancels that timer and
 * zeroes validFrameCount, so one failing frame restarts the count.
 */
package uz.myid.android.sdk.capture.view

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.mlkit.vision.face.Face

import camera.CameraListener

import settings.AppSettings

import java.util.Timer

import kotlinx.coroutines.Job

import layout.LayoutParamsFactory

class FaceGraphicView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Although lazy, this view is created during construction, because init adds it as a child.
     */
    private val ovalView by lazy { OvalView(context) }
    /**
     * When null, messages and resets are dropped, but the oval's success state is still updated.
     */
    internal var cameraListener: CameraListener? = null
    private var pollTimer: Timer? = null
    private var coroutineJob: Job? = null
    private var lastCheckTime: Long = 0
    /**
     * Sent to the oval view and with every message; cancelPolling sets it back to zero.
     */
    internal var validFrameCount = 0

    init {
        val overlay = OverlayLayout(context)
        overlay.layoutParams = LayoutParamsFactory.create(overlay.context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Child order sets drawing order, so the oval is drawn over the overlay.
        removeAllViews()
        addView(overlay)
        addView(ovalView)
    }

    fun onFaceDetected(face: Face, detectionBox: RectF) {
        val currentTime = System.currentTimeMillis()
        // lastCheckTime starts at 0, so the first detection is always handled. After a check at
        // t=1000, a detection at 1500 is skipped and one at 1800 is handled.
        if (currentTime - lastCheckTime >= 800) {
            lastCheckTime = currentTime

            ovalView.updateOval(detectionBox, validFrameCount) { isSuccess, isTooFar, isTooClose ->
                val isHeadValid = isHeadPoseValid(face)
                val leftEyeOpen = isLeftEyeOpen(face)
                val rightEyeOpen = isRightEyeOpen(face)

                // The branches are ordered by priority, so only the first failing check produces a
                // message.
                if (isTooFar) {
                    val tooFarMessage = when (AppSettings.locale.language) {
                        "uz" -> "Kameraga yaqinroq keling"
                        "ru" -> "Подойдите ближе"
                        "en" -> "Come closer"
                        else -> "Kameraga yaqinroq keling"
                    }

                    showGuidance(tooFarMessage, false)
                } else if (isTooClose) {
                    val tooCloseMessage = when (AppSettings.locale.language) {
                        "uz" -> "Kameradan uzoqroq turing"
                        "ru" -> "Отойдите дальше"
                        "en" -> "Move away from camera"
                        else -> "Kameradan uzoqroq turing"
                    }

                    showGuidance(tooCloseMessage, false)
                } else if (!isSuccess) {
                    // The box fits neither too far nor too close yet is not a success, so the
                    // default placement message is shown.
                    showGuidance()
                } else if (!isHeadValid) {
                    val headStraightMessage = when (AppSettings.locale.language) {
                        "uz" -> "Boshingizni tekis tuting"
                        "ru" -> "Держите голову прямо"
                        "en" -> "Keep your head straight"
                        else -> "Boshingizni tekis tuting"
                    }

                    showGuidance(headStraightMessage, false)
                } else if (!leftEyeOpen || !rightEyeOpen) {
                    val eyesClosedMessage = when (AppSettings.locale.language) {
                        "uz" -> "Ko'zlaringiz ochiq ekanligiga ishonch hosil qiling"
                        "ru" -> "Убедитесь, что Ваши глаза открыты"
                        "en" -> "Make sure your eyes are opened"
                        else -> "Ko'zlaringiz ochiq ekanligiga ishonch hosil qiling"
                    }

                    showGuidance(eyesClosedMessage, false)
                } else {
                    // All checks passed: start the once-per-second poll if it is not running yet
                    if (!timerStarted) {
                        // The flag is set before scheduling so that later passing frames do not
                        // start extra timers; only cancelPolling clears it. Polling starts at once
                        // and repeats every 1000 ms.
                        timerStarted = true
                        val timer = Timer()
                        pollTimer = timer
                        timer.scheduleAtFixedRate(PollTask(this), 0, 1000)
                    }
                }
            }
        }
    }

    /**
     * All three Euler angles must lie within -12 to 12 degrees inclusive; a yaw of 13 fails.
     */
    private fun isHeadPoseValid(face: Face): Boolean {
        val rotX = face.headEulerAngleX
        val rotY = face.headEulerAngleY
        val rotZ = face.headEulerAngleZ
        return rotX in -12f..12f && rotY in -12f..12f && rotZ in -12f..12f
    }

    private fun isLeftEyeOpen(face: Face): Boolean {
        // A missing probability counts as 0, so the eye is treated as closed.
        return (face.leftEyeOpenProbability ?: 0f) >= 0.5f
    }

    private fun isRightEyeOpen(face: Face): Boolean {
        return (face.rightEyeOpenProbability ?: 0f) >= 0.5f
    }

    fun resetGuidance() {
        showGuidance()
        cameraListener?.onReset()
    }

    fun setCameraListener(listener: CameraListener) {
        this.cameraListener = listener
        // Sends the default message to the new listener right away and calls its onReset.
        resetGuidance()
    }

    internal var timerStarted: Boolean = false

    /**
     * Every call in this file leaves faceIsSuccess false, so each one stops polling. Only a caller
     * passing true keeps the timer running.
     */
    fun showGuidance(customText: String? = null, faceIsSuccess: Boolean = false) {
        if (!faceIsSuccess) {
            cancelPolling()
        }

        cameraListener?.run {
            val defaultMessage = when (AppSettings.locale.language) {
                "uz" -> "Sizning yuzingiz belgilangan maydon ichida bo'lishini ta'minlang"
                "ru" -> "Убедитесь, что Ваше лицо находится в выделенном пространстве"
                "en" -> "Make sure your face is in the dedicated space"
                else -> "Sizning yuzingiz belgilangan maydon ichida bo'lishini ta'minlang"
            }

            onMessage(customText ?: defaultMessage, validFrameCount)
        }

        ovalView.setFaceIsSuccess(faceIsSuccess)
    }

    fun cancelPolling() {
        // A cancelled Timer cannot be scheduled again, so onFaceDetected creates a new one. The
        // catch makes sure the counters are reset even if cancel or purge throws.
        try {
            pollTimer?.cancel()
            pollTimer?.purge()
            validFrameCount = 0
            timerStarted = false
        } catch (e: Throwable) {
            validFrameCount = 0
            timerStarted = false
        }
    }

    companion object {
        @JvmField
        var staticCounter: Int = 0
    }
}
