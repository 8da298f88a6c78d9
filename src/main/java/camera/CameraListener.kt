/*
 * Contracts between the camera analysers and a screen: frame processors take frames, and the
 * screen hears face guidance, readiness to capture and read document zones through the listener.
 */
package camera

import androidx.camera.core.ImageProxy
import mrz.MrzInfo

/**
 * What a camera screen hears from its analysers. Each call has an empty default, so a screen
 * overrides only the ones it uses.
 */
interface CameraListener {
    fun onReadyToCapture() {}

    /**
     * [delay] is the count of seconds the face has held still, 0 when it has not.
     */
    fun onMessage(message: String, delay: Int) {}

    fun onReset() {}

    fun onMrzDetected(mrz: MrzInfo) {}
}

/**
 * Takes camera frames until [stop]; each frame is closed once it has been read.
 */
interface FrameProcessor {
    fun process(image: ImageProxy)

    fun stop()
}
