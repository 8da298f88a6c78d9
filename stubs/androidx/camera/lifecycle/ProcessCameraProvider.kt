// Stand-in for CameraX's camera provider (a device; CameraX is not served here). The camera sees
// [scene], a picture that the run sets: a bound ImageAnalysis gets a frame of it every 100 ms
// while its owner is started and the app holds the camera permission, a bound Preview shows it and a bound ImageCapture takes it.
package androidx.camera.lifecycle

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * The CameraSelector is ignored and bindToLifecycle returns nothing, whereas CameraX returns a
 * Camera for the chosen lens.
 */
class ProcessCameraProvider private constructor(private val context: Context) {

    private val bound = mutableSetOf<UseCase>()
    private val handler = Handler(Looper.getMainLooper())

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?) {
        for (useCase in useCases.filterNotNull()) {
            bound += useCase
            useCase.isBound = true
            if (useCase is Preview) useCase.surfaceProvider?.onSurfaceRequested(scene)
            if (useCase is ImageAnalysis) deliverFrames(owner, useCase)
        }
    }

    private fun deliverFrames(owner: LifecycleOwner, analysis: ImageAnalysis) {
        handler.postDelayed({
            val state = owner.lifecycle.currentState
            if (analysis.isBound && state != Lifecycle.State.DESTROYED) {
                val picture = scene
                val permitted = context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                if (picture != null && permitted && state.isAtLeast(Lifecycle.State.STARTED)) analysis.analyze(ImageProxy(picture))
                deliverFrames(owner, analysis)
            }
        }, 100)
    }

    fun unbind(vararg useCases: UseCase?) {
        useCases.filterNotNull().forEach { it.isBound = false }
        bound -= useCases.filterNotNull().toSet()
    }

    fun unbindAll() = unbind(*bound.toTypedArray())

    companion object {
        /**
         * The picture in front of the camera, and the lines printed on it when it is a document.
         */
        @JvmStatic var scene: Bitmap? = null
        @JvmStatic var sceneText = ""

        // Returns a new provider directly, unlike CameraX, which hands out one shared instance
        // through a ListenableFuture.
        fun getInstance(context: Context) = ProcessCameraProvider(context)
    }
}
