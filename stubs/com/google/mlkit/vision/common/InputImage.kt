// Stand-in for ML Kit's InputImage (ML Kit's vision detectors are not served here): holds a bitmap
// for the face and text stand-ins.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

/**
 * Ignores rotationDegrees, which ML Kit applies.
 */
class InputImage private constructor(val bitmapInternal: Bitmap) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap)
    }
}
