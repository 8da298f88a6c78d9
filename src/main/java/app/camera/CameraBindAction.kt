/*
 * Binds the detection's use case to its camera provider, with the detection as lifecycle owner;
 * does nothing without a provider.
 */
package app.camera

import uz.myid.android.sdk.presentation.document.MyIdDocumentDetection

class CameraBindAction(private val detection: MyIdDocumentDetection) : () -> Unit {
    override fun invoke() {
        detection.cameraProvider?.bindToLifecycle(
            detection,
            detection.cameraSelector.value,
            detection.useCase
        )
    }
}
