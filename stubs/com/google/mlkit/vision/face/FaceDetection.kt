// Stand-in for ML Kit face detection (not served here; no served package detects faces). It
// takes the corner pixel's colour as the background and finds the face as the box around the
// pixels that differ from it. It cannot tell head angles or eyes: angles are 0 and, with
// classification on, both eyes count as open.
package com.google.mlkit.vision.face

import android.graphics.Color
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import kotlin.math.abs

/**
 * At most one face is found per image, and process returns a task that is already complete,
 * whereas ML Kit can report several faces and does its work in the background.
 */
class Face(
    val boundingBox: Rect,
    val headEulerAngleX: Float = 0f,
    val headEulerAngleY: Float = 0f,
    val headEulerAngleZ: Float = 0f,
    val leftEyeOpenProbability: Float? = null,
    val rightEyeOpenProbability: Float? = null,
)

class FaceDetectorOptions private constructor(val classificationMode: Int) {
    class Builder {
        private var classificationMode = CLASSIFICATION_MODE_NONE
        fun setClassificationMode(mode: Int) = apply { classificationMode = mode }
        fun build() = FaceDetectorOptions(classificationMode)
    }

    companion object {
        const val CLASSIFICATION_MODE_NONE = 1
        const val CLASSIFICATION_MODE_ALL = 2
    }
}

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions) = FaceDetector(options)
}

class FaceDetector internal constructor(private val options: FaceDetectorOptions) {

    fun process(image: InputImage): Task<List<Face>> {
        val bitmap = image.bitmapInternal
        val width = bitmap.width
        val pixels = IntArray(width * bitmap.height).also { bitmap.getPixels(it, 0, width, 0, 0, width, bitmap.height) }
        val background = pixels[0]
        val box = Rect(width, bitmap.height, -1, -1)
        for (index in pixels.indices) {
            val pixel = pixels[index]
            val difference = abs(Color.red(pixel) - Color.red(background)) +
                abs(Color.green(pixel) - Color.green(background)) + abs(Color.blue(pixel) - Color.blue(background))
            if (difference > 60) box.union(index % width, index / width)
        }
        val eyes = if (options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL) 1f else null
        val faces = if (box.isEmpty) emptyList() else listOf(Face(box, leftEyeOpenProbability = eyes, rightEyeOpenProbability = eyes))
        return Tasks.forResult(faces)
    }

    fun close() {}
}
