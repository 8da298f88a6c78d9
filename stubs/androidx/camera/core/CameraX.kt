// Stand-in for CameraX's use cases (CameraX drives a device and is not served here): see
// ProcessCameraProvider for the camera itself. Only the members the SDK calls are here.
package androidx.camera.core

import android.graphics.Bitmap
import android.util.Size
import java.util.concurrent.Executor

/**
 * Every Builder setter here ignores its argument, unlike CameraX, which applies the aspect ratio,
 * capture mode, resolution and JPEG quality; a Preview's SurfaceProvider is handed a Bitmap rather
 * than a SurfaceRequest.
 */
object AspectRatio {
    const val RATIO_4_3 = 0
}

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector(0)
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(1)
    }
}

open class UseCase {
    var isBound = false
}

class Preview private constructor() : UseCase() {
    var surfaceProvider: SurfaceProvider? = null
        private set

    /**
     * Receives the picture in front of the camera.
     */
    fun interface SurfaceProvider {
        fun onSurfaceRequested(picture: Bitmap?)
    }

    fun setSurfaceProvider(provider: SurfaceProvider) {
        surfaceProvider = provider
    }

    class Builder {
        fun setTargetAspectRatio(ratio: Int) = this
        fun build() = Preview()
    }
}

class ImageAnalysis private constructor() : UseCase() {
    private var executor: Executor? = null
    private var analyzer: Analyzer? = null

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    fun analyze(image: ImageProxy) {
        val analyzer = analyzer ?: return
        executor?.execute { analyzer.analyze(image) }
    }

    class Builder {
        fun setTargetAspectRatio(ratio: Int) = this
        fun build() = ImageAnalysis()
    }
}

/**
 * Takes the picture in front of the camera while bound.
 */
class ImageCapture private constructor() : UseCase() {

    abstract class OnImageCapturedCallback {
        open fun onCaptureSuccess(image: ImageProxy) {}
        open fun onError(exception: ImageCaptureException) {}
    }

    fun takePicture(executor: Executor, callback: OnImageCapturedCallback) {
        val picture = androidx.camera.lifecycle.ProcessCameraProvider.scene?.takeIf { isBound }
        executor.execute {
            if (picture == null) callback.onError(ImageCaptureException("No camera is bound"))
            else callback.onCaptureSuccess(ImageProxy(picture.copy(Bitmap.Config.ARGB_8888, false)))
        }
    }

    class Builder {
        fun setCaptureMode(mode: Int) = this
        fun setTargetResolution(size: Size) = this
        fun setJpegQuality(quality: Int) = this
        fun build() = ImageCapture()
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
    }
}

class ImageCaptureException(message: String) : Exception(message)

class ImageProxy(private val bitmap: Bitmap) {
    val width get() = bitmap.width
    val height get() = bitmap.height

    fun toBitmap(): Bitmap = bitmap

    /**
     * Does nothing, unlike CameraX, where close releases the underlying image.
     */
    fun close() {}
}
