// Stand-in for ML Kit text recognition (not served here; no served package reads text from
// pictures): a picture from the stand-in camera reads as the lines the run printed on it.
package com.google.mlkit.vision.text

import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

/**
 * Only the scene bitmap itself yields text; copies read empty, unlike ML Kit.
 */
class Text(val text: String)

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions) = TextRecognizer()
}

class TextRecognizer internal constructor() {
    fun process(image: InputImage): Task<Text> =
        Tasks.forResult(Text(if (image.bitmapInternal === ProcessCameraProvider.scene) ProcessCameraProvider.sceneText else ""))
}
