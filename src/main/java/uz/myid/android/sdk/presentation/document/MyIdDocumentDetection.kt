/*
 * Scans a document's zone from camera frames and hands the read data on to the face screen. The
 * permission result is what starts the camera: a grant sets the provider and invokes
 * CameraBindAction, while the analyzer set in onCreate turns each frame into text and tries
 * MrzInfo.read with the line length for the chosen layout. onMrzDetected is the single exit on
 * success; the detected flag makes it act once even if several frames match.
 */
package uz.myid.android.sdk.presentation.document

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import app.camera.CameraBindAction
import camera.CameraListener
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import common.registerPermissionLauncher
import extensions.dpToPx
import kotlinx.coroutines.flow.MutableStateFlow
import mrz.MrzInfo
import permission.Permissions
import settings.AppSettings
import uz.myid.android.sdk.presentation.common.components.QrFrameView
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection

/**
 * Scans the machine-readable zone of the chosen document with the back camera. The first zone
 * whose check digits pass gives the passport data and birth date, and the face screen opens,
 * handing its result to the host. A refused camera permission finishes with 102.
 */
class MyIdDocumentDetection : AppCompatActivity(), CameraListener {

    /**
     * Stays null until the camera permission is granted, since it is only assigned in the
     * permission callback.
     */
    var cameraProvider: ProcessCameraProvider? = null
    /**
     * A state flow fixed to the back camera; nothing in this class changes it.
     */
    val cameraSelector = MutableStateFlow(CameraSelector.DEFAULT_BACK_CAMERA)
    /**
     * The one analysis use case. Each frame it delivers is closed by the complete listener in
     * onCreate, so the next frame can arrive.
     */
    val useCase: ImageAnalysis = ImageAnalysis.Builder().build()

    /**
     * Latin-script recognition is enough here: the zone is printed in Latin capitals, digits and
     * filler signs.
     */
    private val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    /**
     * Frames already in recognition can still succeed after the first match; without this flag
     * each would start another face screen.
     */
    private var detected = false

    /**
     * Registered while the activity is being built, before it starts. On refusal the activity
     * returns 102 with an empty intent; the host's result handling maps 102 to the camera-denied
     * error.
     */
    private val permissionLauncher = registerPermissionLauncher { granted ->
        if (granted) {
            cameraProvider = ProcessCameraProvider.getInstance(this)
            CameraBindAction(this)()
        } else {
            setResult(102, Intent())
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra defaults to true, so an intent without it scans the passport layout; false
        // picks the ID card line length. A passport zone read with the ID card length gives null.
        val lineLength = if (intent.getBooleanExtra(EXTRA_PASSPORT, true)) MrzInfo.PASSPORT_LINE else MrzInfo.ID_CARD_LINE
        // The layout is built in code: a black frame with a centred 320 by 220 dp QrFrameView as
        // the scanning guide.
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(QrFrameView(context), FrameLayout.LayoutParams(context.dpToPx(320), context.dpToPx(220), Gravity.CENTER))
        })

        // Frames are analysed on the main executor and converted with rotation 0, so the text must
        // be upright in the frame. The success listener is tied to the activity and is dropped
        // when it stops. The complete listener closes the frame on success and failure alike.
        useCase.setAnalyzer(ContextCompat.getMainExecutor(this)) { image ->
            recognizer.process(InputImage.fromBitmap(image.toBitmap(), 0))
                .addOnSuccessListener(this) { text -> MrzInfo.read(text.text, lineLength)?.let(::onMrzDetected) }
                .addOnCompleteListener { image.close() }
        }
        // Requested last, after the analyzer is in place, so camera binding that follows a grant
        // finds the use case ready.
        permissionLauncher.launch(Permissions.camera)
    }

    /**
     * Saves the number and birth date in AppSettings, then starts the face screen with
     * FLAG_ACTIVITY_FORWARD_RESULT and finishes. The face screen's result therefore goes straight
     * to whoever started this activity.
     */
    override fun onMrzDetected(mrz: MrzInfo) {
        if (detected) return
        detected = true
        AppSettings.passportData = mrz.documentNumber
        AppSettings.birthDate = mrz.birthDate
        startActivity(Intent(this, MyIdFaceDetection::class.java).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT))
        finish()
    }

    companion object {
        /**
         * Intent extra key read in onCreate; true or absent means passport, false means ID card.
         */
        const val EXTRA_PASSPORT = "passport"
    }
}
