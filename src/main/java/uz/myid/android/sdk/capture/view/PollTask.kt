/*
 * Timer tick that moves the face screen's hold-still count forward.
 */
package uz.myid.android.sdk.capture.view

import java.util.TimerTask

/**
 * The once-a-second tick while a face passes every check. On the main thread it raises the view's
 * count, shows it with the oval marked as a success, and at [TICKS] asks for the photo. A tick
 * that arrives after polling was cancelled does nothing.
 */
class PollTask(private val view: FaceGraphicView) : TimerTask() {
    override fun run() {
        // A TimerTask runs on the timer's own thread, so the work is posted to the view's thread.
        view.post {
            if (!view.timerStarted) return@post
            view.validFrameCount++
            view.showGuidance(null, true)
            if (view.validFrameCount >= TICKS) view.cameraListener?.onReadyToCapture()
        }
    }

    companion object {
        const val TICKS = 3
    }
}
