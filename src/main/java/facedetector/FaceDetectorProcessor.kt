/*
 * Runs face detection on each camera frame and feeds the result to the face overlay. Each frame
 * becomes a bitmap for the detector and is closed once detection ends, whatever the outcome. After
 * stop, frames are closed unread and late results are ignored.
 */
package facedetector

import android.app.Activity
import android.graphics.RectF
import androidx.camera.core.ImageProxy
import camera.FrameProcessor
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import uz.myid.android.sdk.capture.view.FaceGraphicView

/**
 * Sends each frame to the face detector and the largest face found, its box scaled from the frame
 * to the view, to [graphicView]; a frame with no face shows the default guidance. Results arrive
 * on the main thread while [activity] is started.
 */
class FaceDetectorProcessor(
    private val activity: Activity,
    private val graphicView: FaceGraphicView,
) : FrameProcessor {

    /**
     * Classification mode ALL also gives smile and eyes-open probabilities for each face.
     */
    private val detector = FaceDetection.getClient(
        FaceDetectorOptions.Builder().setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL).build()
    )
    private var stopped = false

    override fun process(image: ImageProxy) {
        // Closing the frame lets the camera deliver the next one.
        if (stopped) return image.close()
        val bitmap = image.toBitmap()
        detector.process(InputImage.fromBitmap(bitmap, 0))
            .addOnSuccessListener(activity) { faces ->
                val face = faces.maxByOrNull { it.boundingBox.width() }
                // The scales map bitmap pixels to view pixels: a 480 px wide frame in a 1080 px
                // wide view gives 2.25, so a box whose left edge is at 100 lands at 225.
                val scaleX = graphicView.width / bitmap.width.toFloat()
                val scaleY = graphicView.height / bitmap.height.toFloat()
                when {
                    stopped -> Unit
                    face == null -> graphicView.showGuidance()
                    else -> with(face.boundingBox) {
                        graphicView.onFaceDetected(face, RectF(left * scaleX, top * scaleY, right * scaleX, bottom * scaleY))
                    }
                }
            }
            .addOnCompleteListener { image.close() }
    }

    override fun stop() {
        stopped = true
        detector.close()
    }
}
