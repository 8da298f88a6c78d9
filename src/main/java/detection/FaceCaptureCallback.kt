/*
 * Links a capture on the face screen to its view model: a taken frame is sent, and a failure is
 * written straight into the state.
 */
package detection

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import remote.Resource
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

/**
 * The taken photo becomes the activity's bitmap and is sent by its view model; a failed capture
 * is error 103.
 */
class FaceCaptureCallback(private val activity: MyIdFaceDetection) : ImageCapture.OnImageCapturedCallback() {
    override fun onCaptureSuccess(image: ImageProxy) {
        val photo = image.toBitmap()
        // Closed right after conversion so the capture pipeline gets its buffer back; the separate
        // bitmap is kept.
        image.close()
        activity.bitmap = photo
        activity.viewModel.send(photo)
    }

    override fun onError(exception: ImageCaptureException) {
        activity.viewModel.state.value = Resource.Error(MyIdException(exception.message, 103))
    }
}
