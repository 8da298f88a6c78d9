/*
 * Runs a face capture screen. It asks for the camera permission, binds a CameraX preview, a
 * face-analysis stream and a still-capture use case, and shows guidance from the detector until
 * the detector signals that a shot can be taken. The picture goes to FaceCaptureCallback, and the
 * view model's uiState then drives the screen: loading shows the spinner, success ends the
 * activity with result 100, and an error either shows retry advice or ends the activity with
 * result 103. A refused permission ends it with 102. The captureInProgress flag and the analyzer's
 * stop calls keep one capture at a time until the user retries.
 */
package uz.myid.android.sdk.presentation.face

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import camera.CameraListener
import camera.FaceCameraViewModel
import camera.FrameProcessor
import camera.getTargetResolution
import com.google.mlkit.common.MlKitException
import common.callPhone
import common.click
import common.formatTime
import common.invisible
import common.launchInLifecycle
import common.prepareWindow
import common.registerPermissionLauncher
import common.runSafely
import common.setTextWithHighlight
import common.setTextWithIcon
import common.setupActivity
import common.setupContext
import common.setupSystemBars
import common.visible
import common.visibleOrGone
import detection.FaceCaptureCallback
import detection.FaceViewModel
import facedetector.FaceDetectorProcessor
import helpers.DateValidator
import helpers.TimerState
import helpers.UniqueIdStore
import helpers.Validator
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import kotlinx.coroutines.flow.collectLatest
import model.AdviceContent
import model.FaceResult
import mrz.MrzInfo
import network.httpClientConfig
import settings.AppSettings as MyIdOptions
import permission.Permissions
import remote.FaceRepository
import remote.Resource
import remote.onError
import remote.onLoading
import remote.onSuccess
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdCameraSelector
import uz.myid.android.sdk.capture.MyIdCameraShape
import uz.myid.android.sdk.capture.MyIdEntryType
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.capture.view.FaceGraphicView
import uz.myid.android.sdk.presentation.common.components.AdviceView
import uz.myid.android.sdk.presentation.common.components.LoadingView

/**
 * Activity that is also the CameraListener for the graphic overlay, so detector guidance and the
 * ready signal arrive through onMessage and onReadyToCapture. It is open, and viewModel and bitmap
 * are public, so code outside the class can reach the request state and the captured image.
 */
open class MyIdFaceDetection : AppCompatActivity(), CameraListener {

    /**
     * Views are found lazily, so none may be touched before setContentView in onCreate has run.
     */
    private val faceLayout by lazy { findViewById<ConstraintLayout>(R.id.myidFaceLayout) }
    private val previewView by lazy { findViewById<PreviewView>(R.id.myidFacePreview) }
    private val graphicView by lazy { findViewById<FaceGraphicView>(R.id.myidFaceGraphic) }
    private val messageView by lazy { findViewById<TextView>(R.id.myidFaceMessage) }
    private val delayView by lazy { findViewById<TextView>(R.id.myidFaceDelay) }
    private val backButton by lazy { findViewById<ImageButton>(R.id.myidButtonBack) }
    private val logoView by lazy { findViewById<ImageView>(R.id.myidOrgLogo) }
    private val loadingView by lazy { findViewById<LoadingView>(R.id.myidLoadingView) }
    private val adviceView by lazy { findViewById<AdviceView>(R.id.myidAdviceView) }
    /**
     * Built on first use with its own Android-engine HTTP client. onDestroy closes that client, so
     * the view model must not make requests after the activity is destroyed.
     */
    val viewModel by lazy { FaceViewModel(FaceRepository(HttpClient(Android, httpClientConfig))) }

    /**
     * Set only once FaceCameraViewModel delivers a provider. Until then startCamera and
     * bindImageAnalysis return without binding anything.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * The current use cases are kept so that each rebind can unbind the previous instance before
     * it builds a new one.
     */
    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var imageCapture: ImageCapture? = null
    /**
     * Replaced by a new FaceDetectorProcessor on every bindImageAnalysis call. It is stopped on
     * pause, on destroy and once capture starts.
     */
    private var faceAnalyzer: FrameProcessor? = null
    /**
     * Guards onReadyToCapture against repeated ready signals. Only showSendingState clears it, and
     * the Try again button calls that before the camera restarts.
     */
    private var captureInProgress = false
    /**
     * Read by finishWithResult and reported only when MyIdOptions.withPhoto is true. Nothing in
     * this class assigns it, so it stays null unless other code sets it.
     */
    var bitmap: Bitmap? = null

    /**
     * Resolved once per activity from MyIdOptions and used by every bind in startCamera and
     * bindImageAnalysis, so preview, analysis and capture all use the same lens.
     */
    private val cameraSelector by lazy {
        when (MyIdOptions.cameraSelector) {
            MyIdCameraSelector.FRONT_CAMERA -> CameraSelector.DEFAULT_FRONT_CAMERA
            MyIdCameraSelector.BACK_CAMERA -> CameraSelector.DEFAULT_BACK_CAMERA
        }
    }

    /**
     * Read once, so the call layout and every support text use the same phone number.
     */
    private val supportPhone by lazy { MyIdOptions.organizationDetails.phoneNumber }

    /**
     * A grant rebinds the camera. A refusal returns result code 102 with an empty Intent and
     * closes the screen. The launcher is started from onResume and from the Try again button.
     */
    private val permissionLauncher = registerPermissionLauncher { granted ->
        if (granted) {
            startCamera()
        } else {
            setResult(102, Intent())
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prepareWindow()
        setContentView(R.layout.myid_face_detection)
        setupActivity()
        setupSystemBars()
        setupContext()

        // An ELLIPSE shape gives a 3:4 frame and every other shape gives 1:1. The same ratio goes
        // to both the preview and the overlay, so the drawn guidance lines up with the camera
        // image.
        val dimensionRatio = if (MyIdOptions.cameraShape == MyIdCameraShape.ELLIPSE) "3:4" else "1:1"
        (previewView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = dimensionRatio
        (graphicView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = dimensionRatio

        // Starts with the camera layout visible and the loading and advice views hidden, and puts
        // the localized sending text into the view model's sendingState.
        showSendingState()

        // Falls back to the bundled logo when the organization gives none.
        logoView.setImageResource(MyIdOptions.organizationDetails.logo ?: R.drawable.myid_logo)

        // Registering this activity as the listener routes the overlay's detector callbacks to
        // onMessage and onReadyToCapture.
        graphicView.setCameraListener(this)

        backButton.click { finish() }

        adviceView.run {
            callLayout.click {
                this@MyIdFaceDetection.callPhone(supportPhone)
            }

            // Retry resets the capture flag and the views, then asks for the permission again. A
            // grant runs startCamera, which binds a fresh analyzer in place of the one stopped at
            // capture.
            buttonTryAgain.click {
                showSendingState()
                permissionLauncher.launch(Permissions.camera)
            }

            buttonExit.click {
                finish()
            }
        }

        viewModel.run {
            // All four identity fields are cleared first, so only the branch chosen below sets any
            // of them.
            passportPinfl = null
            passportNumber = null
            birthDate = ""
            pinfl = null

            // Non-FACE entry needs either a valid pinfl, which takes precedence, or a valid birth
            // date together with passport data that is a passport number or a PINFL. Any
            // other combination posts error 103 to state. FACE entry keeps all four fields
            // cleared.
            if (MyIdOptions.entryType != MyIdEntryType.FACE) {
                // Example: a valid pinfl sets only pinfl, and the birth date and passport data are
                // then not checked at all.
                if (Validator.isValidPinfl(MyIdOptions.pinfl)) {
                    pinfl = MyIdOptions.pinfl
                } else if (DateValidator.isValidFormat(MyIdOptions.birthDate) &&
                    DateValidator.isValidDate(MyIdOptions.birthDate) &&
                    DateValidator.format(MyIdOptions.birthDate).isNotEmpty()
                ) {
                    // The birth date goes as yyyy-MM-dd, and stays "" when pinfl or FACE entry is
                    // used.
                    birthDate = DateValidator.format(MyIdOptions.birthDate)

                    // A value that passes as a passport number is taken as one before the PINFL
                    // check, so passportPinfl is set only when the passport-number test fails.
                    if (Validator.isValidPassportNumber(MyIdOptions.passportData)) {
                        passportNumber = MyIdOptions.passportData
                    } else if (Validator.isValidPinfl(MyIdOptions.passportData)) {
                        passportPinfl = MyIdOptions.passportData
                    } else {
                        val text = when (MyIdOptions.locale.language) {
                            "en" -> "MyID internal error. Call the number 00 0000000"
                            "ru" -> "Внутренняя ошибка. Обратитесь по номеру 00 0000000"
                            else -> "MyID ichki xatolik. 00 0000000 raqam orqali bog'laning"
                        }
                        // If this error reaches handleError, code 103 matches none of its retry
                        // cases, so the screen ends with result 103.
                        state.value = Resource.Error(MyIdException(text, 103))
                    }
                } else {
                    val text = when (MyIdOptions.locale.language) {
                        "en" -> "MyID internal error. Call the number 00 0000000"
                        "ru" -> "Внутренняя ошибка. Обратитесь по номеру 00 0000000"
                        else -> "MyID ichki xatolik. 00 0000000 raqam orqali bog'laning"
                    }
                    state.value = Resource.Error(MyIdException(text, 103))
                }
            }

            // The unique id is read from UniqueIdStore, with this activity as context, on every
            // creation.
            uniqueId = UniqueIdStore.getUniqueId(this@MyIdFaceDetection)

            // Each flow is collected in its own lifecycle-bound coroutine. collectLatest drops the
            // work for a value once a newer value arrives.
            launchInLifecycle {
                uiState.collectLatest { resource ->
                    resource.onLoading {
                        faceLayout.invisible()
                        adviceView.invisible()
                        loadingView.visible()
                    }

                    // An error goes to handleError and a success goes to finishWithResult, which
                    // finishes the activity.
                    resource.onError {
                        handleError(it)
                    }.onSuccess {
                        finishWithResult(it)
                    }
                }
            }

            launchInLifecycle {
                // Messages from the view model's error flow replace the loading view's text and do
                // not end the screen.
                error.collectLatest { message ->
                    loadingView.setMessage(message)
                }
            }

            launchInLifecycle {
                // Ticks after faceRepository.start. While time remains, the third advice line
                // shows the countdown and Try again stays hidden. A state with time 0 that is not
                // over changes nothing.
                timer.collectLatest { timerState ->
                    if (!timerState.isOver && timerState.time > 0L) {
                        val countdown = formatTime(timerState.time)

                        adviceView.run {
                            buttonTryAgain.invisible()
                            val text = when (MyIdOptions.locale.language) {
                                "en" -> "You can try again in $countdown"
                                "ru" -> "Вы снова можете попробовать через $countdown"
                                else -> "$countdown dan keyin qayta urinib ko'rishingiz mumkin"
                            }
                            adviceThird.setTextWithHighlight(text, countdown)
                        }
                    } else if (timerState.isOver) {
                        adviceView.run {
                            adviceThird.text = when (MyIdOptions.locale.language) {
                                "en" -> "You can try again now"
                                "ru" -> "Вы снова можете попробовать сейчас"
                                else -> "Qayta urinib ko'rishingiz mumkin"
                            }

                            buttonTryAgain.visible()
                        }

                        // After the lock ends, the repository's state is reset to a fresh
                        // TimerState, so the finished state does not trigger this branch again.
                        viewModel.faceRepository.state.value = TimerState()
                    }
                }
            }
        }

        // The provider comes through an AndroidViewModel scoped to this activity. Each value its
        // LiveData emits goes to onCameraProviderReady. If that LiveData is null, nothing is
        // observed and startCamera keeps returning early.
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        val cameraProviderViewModel = ViewModelProvider(this, factory)[FaceCameraViewModel::class.java]
        cameraProviderViewModel.cameraProvider?.observe(this) { provider: ProcessCameraProvider ->
            onCameraProviderReady(provider)
        }
    }

    /**
     * Stores the provider and then binds at once. startCamera also runs from the permission grant,
     * and it returns early until a provider has been stored here.
     */
    private fun onCameraProviderReady(cameraProvider: ProcessCameraProvider) {
        this.cameraProvider = cameraProvider

        startCamera()
    }

    /**
     * Asks for the camera permission on every resume, so coming back to the screen rebinds the
     * camera and builds a new analyzer through the grant callback.
     */
    override fun onResume() {
        super.onResume()

        permissionLauncher.launch(Permissions.camera)
    }

    /**
     * Stopping the analyzer on pause ends frame processing while the screen is hidden. The
     * permission flow in onResume creates a replacement.
     */
    override fun onPause() {
        super.onPause()

        faceAnalyzer?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()

        faceAnalyzer?.stop()
        // The view model is not kept across instances, so its HTTP client goes with this one.
        viewModel.faceRepository.client.close()
    }

    /**
     * unbindAll returns Unit, so the elvis returns only when there is no provider yet. With a
     * provider, every use case is unbound, and then preview, analysis and capture are bound again
     * in that order.
     */
    private fun startCamera() {
        cameraProvider?.unbindAll() ?: return

        val cameraProvider = cameraProvider ?: return

        preview?.let { cameraProvider.unbind(it) }

        // The preview asks for 4:3, the same target ratio as the analysis stream.
        preview = Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_4_3).build()
        preview?.setSurfaceProvider(previewView.surfaceProvider)

        // Use cases are bound one per bindToLifecycle call, all with the same selector and this
        // activity as lifecycle owner.
        runSafely {
            this.cameraProvider?.bindToLifecycle(this, cameraSelector, preview)
        }

        bindImageAnalysis()

        imageCapture?.let { cameraProvider.unbind(it) }

        // Capture favours quality over latency, targets the resolution that getTargetResolution
        // gives for this context, and encodes JPEG at quality 100.
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setTargetResolution(getTargetResolution(this))
            .setJpegQuality(100)
            .build()

        runSafely {
            this.cameraProvider?.bindToLifecycle(this, cameraSelector, imageCapture)
        }
    }

    /**
     * Replaces the analysis stream. The old use case is unbound and the old analyzer is stopped
     * before a new FaceDetectorProcessor is made.
     */
    private fun bindImageAnalysis() {
        val cameraProvider = cameraProvider ?: return

        imageAnalysis?.let { cameraProvider.unbind(it) }
        faceAnalyzer?.stop()

        // If building the detector throws, the method returns and this call binds no analysis use
        // case, so no frames reach a detector.
        faceAnalyzer = runCatching {
            FaceDetectorProcessor(this, graphicView)
        }.getOrElse {
            return
        }

        imageAnalysis = ImageAnalysis.Builder().setTargetAspectRatio(AspectRatio.RATIO_4_3).build()

        imageAnalysis?.setAnalyzer(ContextCompat.getMainExecutor(this)) { imageProxy ->
            analyzeImage(imageProxy)
        }

        runSafely {
            this.cameraProvider?.bindToLifecycle(this, cameraSelector, imageAnalysis)
        }
    }

    /**
     * Only MlKitException is caught and printed. Other exceptions from process propagate to the
     * analysis executor.
     */
    private fun analyzeImage(image: ImageProxy) {
        try {
            faceAnalyzer?.process(image)
        } catch (e: MlKitException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the screen to the camera state and allows the next capture. It is called at creation
     * and by Try again.
     */
    private fun showSendingState() {
        captureInProgress = false

        viewModel.sendingState.value = when (MyIdOptions.locale.language) {
            "en" -> "Sending photo"
            "ru" -> "Отправка фото"
            else -> "Rasm yuborilmoqda"
        }

        loadingView.invisible()
        adviceView.invisible()
        faceLayout.visible()
    }

    /**
     * The first ready signal stops the analyzer, clears the overlay guidance, switches to the
     * loading view and takes one picture on the main executor, handing this activity to
     * FaceCaptureCallback. Later signals return early until showSendingState clears the flag.
     */
    override fun onReadyToCapture() {
        if (captureInProgress) {
            return
        }

        captureInProgress = true
        faceAnalyzer?.stop()
        graphicView.resetGuidance()

        faceLayout.invisible()
        adviceView.invisible()
        loadingView.visible()

        imageCapture?.takePicture(ContextCompat.getMainExecutor(this), FaceCaptureCallback(this))
    }

    /**
     * The delay text is set even when its view is gone. A delay of 0 or less hides that view.
     */
    override fun onMessage(message: String, delay: Int) {
        messageView.text = message
        delayView.visibleOrGone(delay > 0)
        delayView.text = delay.toString()
    }

    /**
     * Empty overrides: this screen does nothing on resets or MRZ results from the listener.
     */
    override fun onReset() {}

    override fun onMrzDetected(mrz: MrzInfo) {}

    /**
     * Picks one of three outcomes by code. Code 122 with a positive lock time shows the lock
     * screen. The listed retry codes show advice when MyIdOptions.clientHash is empty. Everything
     * else ends the screen with result 103 through finishWithError.
     */
    private fun handleError(exception: MyIdException) {
        when (exception.code) {
            // Access limited: the message carries the remaining lock time
            122 -> {
                // The message holds the lock time as a number. A message that is missing or not a
                // number gives 0, and the screen then ends with the error instead.
                val duration = exception.message?.toLongOrNull() ?: 0L

                if (duration > 0L) {
                    val countdown = formatTime(duration)

                    faceLayout.invisible()
                    loadingView.invisible()
                    adviceView.run {
                        adviceGuide.invisible()
                        adviceSecond.invisible()
                        // The lock screen hides Try again and shows Exit. The timer collector in
                        // onCreate brings Try again back when the lock ends.
                        buttonTryAgain.invisible()
                        buttonExit.visible()

                        adviceImage.setImageResource(R.drawable.myid_icon_access_limited)
                        adviceTitle.text = when (MyIdOptions.locale.language) {
                            "en" -> "Access restricted"
                            "ru" -> "Доступ ограничен"
                            else -> "Xizmat vaqtincha cheklandi"
                        }.uppercase()

                        adviceFirst.run {
                            text = when (MyIdOptions.locale.language) {
                                "en" -> "Due to a large number of unsuccessful attempts, your access to the identification service is temporarily restricted"
                                "ru" -> "Из-за большого количества неуспешных попыток Вам временно ограничен доступ к сервису идентификации"
                                else -> "Ko'p sonli muvaffaqiyatsiz urinishlar tufayli identifikatsiya xizmatidan foydalanishingiz vaqtincha cheklandi"
                            }
                            setTextWithIcon(R.drawable.myid_icon_ban_first)
                            visible()
                        }

                        adviceThird.run {
                            setTextWithIcon(R.drawable.myid_icon_ban_second)
                            val text = when (MyIdOptions.locale.language) {
                                "en" -> "You can try again in $countdown"
                                "ru" -> "Вы снова можете попробовать через $countdown"
                                else -> "$countdown dan keyin qayta urinib ko'rishingiz mumkin"
                            }
                            setTextWithHighlight(text, countdown)
                            visible()
                        }

                        // Starts the repository timer. The timer collector in onCreate turns its
                        // ticks into the live countdown and, at the end, a visible Try again
                        // button.
                        viewModel.faceRepository.start(duration)

                        val callText = when (MyIdOptions.locale.language) {
                            "en" -> "Customer Service ${MyIdOptions.organizationDetails.phoneNumber}"
                            "ru" -> "Служба поддержки пользователей ${MyIdOptions.organizationDetails.phoneNumber}"
                            else -> "Mijozlarga xizmat ko'rsatish ${MyIdOptions.organizationDetails.phoneNumber}"
                        }
                        callMessage.setTextWithHighlight(callText, supportPhone)

                        visible()
                    }
                } else {
                    finishWithError(exception)
                }

                // Runs on both branches of code 122, setting state back to Idle after the error
                // has been handled.
                viewModel.state.value = Resource.Idle
            }
            // Codes 3 and 14 reach the else branch below and get the liveness title, and code 20
            // gets the blurry-image title there. Codes 21 and 28 share the face-not-shown advice.
            3, 14, 20, 21, 22, 24, 26, 28, 27 -> {
                // Advice with a retry is shown only when clientHash is empty. With any hash set,
                // these codes end the screen like any other error.
                if (MyIdOptions.clientHash.isEmpty()) {
                    val code = exception.code

                    faceLayout.invisible()
                    loadingView.invisible()
                    adviceView.run {
                        // Retry advice swaps the buttons the other way from the lock screen: Exit
                        // is hidden and Try again is shown.
                        buttonExit.invisible()
                        buttonTryAgain.visible()
                        adviceGuide.visible()
                        adviceImage.setImageResource(R.drawable.myid_icon_error)

                        // Example: code 24 gives a sunglasses title and one advice line with its
                        // icon, while code 14 gives the liveness title and three lines.
                        val content = when (code) {
                            21, 28 -> AdviceContent(
                                title = when (MyIdOptions.locale.language) {
                                    "en" -> "Face not fully shown"
                                    "ru" -> "Лицо не полностью попало в кадр или не отчетливо видно"
                                    else -> "Yuz aniq ko'rinmadi yoki to'liq tasvirga tushmagan"
                                },
                                first = when (MyIdOptions.locale.language) {
                                    "en" -> "Look straight into the camera"
                                    "ru" -> "Смотрите прямо в камеру"
                                    else -> "To'g'ridan-to'g'ri kameraga qarang"
                                },
                                third = when (MyIdOptions.locale.language) {
                                    "en" -> "Make sure the room is well lit, otherwise go to a window or walk into a more lit room"
                                    "ru" -> "Убедитесь, что помещение достаточно освещенное, в ином случае подойдите к окну или пройдите в более освещенное помещение"
                                    else -> "Xona yetarlicha yoritilganligiga ishonch hosil qiling, aks holda yorug' xonaga o'ting"
                                },
                                firstIcon = R.drawable.myid_icon_not_face,
                                thirdIcon = R.drawable.myid_icon_advice_third
                            )
                            22 -> AdviceContent(
                                title = when (MyIdOptions.locale.language) {
                                    "en" -> "Several faces in the image"
                                    "ru" -> "В кадр попало более одного лица"
                                    else -> "Tasvirda bir nechta yuz aniqlandi"
                                },
                                first = when (MyIdOptions.locale.language) {
                                    "en" -> "There must be only one person in the image"
                                    "ru" -> "В кадре должно быть одно лицо"
                                    else -> "Tasvirda faqat bitta yuz bo'lishi kerak"
                                },
                                firstIcon = R.drawable.myid_icon_multiple_faces
                            )
                            24 -> AdviceContent(
                                title = when (MyIdOptions.locale.language) {
                                    "en" -> "Sunglasses detected"
                                    "ru" -> "Обнаружены очки"
                                    else -> "Ko'zoynaklar aniqlandi"
                                },
                                first = when (MyIdOptions.locale.language) {
                                    "en" -> "Take off your glasses"
                                    "ru" -> "Снимите очки"
                                    else -> "Ko'zoynaklaringizni yechib oling"
                                },
                                firstIcon = R.drawable.myid_icon_sunglasses
                            )
                            26 -> AdviceContent(
                                title = when (MyIdOptions.locale.language) {
                                    "en" -> "Eyes closed or not detected"
                                    "ru" -> "Глаза закрыты или не обнаружены"
                                    else -> "Ko'zlar yopiq yoki aniqlanmadi"
                                },
                                first = when (MyIdOptions.locale.language) {
                                    "en" -> "Open your eyes"
                                    "ru" -> "Откройте глаза"
                                    else -> "Ko'zlaringizni oching"
                                },
                                third = when (MyIdOptions.locale.language) {
                                    "en" -> "Make sure the room is well lit, otherwise go to a window or walk into a more lit room"
                                    "ru" -> "Убедитесь, что помещение достаточно освещенное, в ином случае подойдите к окну или пройдите в более освещенное помещение"
                                    else -> "Xona yetarlicha yoritilganligiga ishonch hosil qiling, aks holda yorug' xonaga o'ting"
                                },
                                firstIcon = R.drawable.myid_icon_eyes_opened,
                                thirdIcon = R.drawable.myid_icon_advice_third
                            )
                            27 -> AdviceContent(
                                title = when (MyIdOptions.locale.language) {
                                    "en" -> "Head rotation detected"
                                    "ru" -> "Голова повернута в сторону"
                                    else -> "Bosh yon tomonga burilgan"
                                },
                                first = when (MyIdOptions.locale.language) {
                                    "en" -> "Look straight into the camera"
                                    "ru" -> "Смотрите прямо в камеру"
                                    else -> "To'g'ridan-to'g'ri kameraga qarang"
                                },
                                firstIcon = R.drawable.myid_icon_not_face
                            )
                            else -> AdviceContent(
                                if (code == 20) {
                                    when (MyIdOptions.locale.language) {
                                        "en" -> "Bad or blurry image"
                                        "ru" -> "Размытая фотография"
                                        else -> "Sur'atning sifati past yoki sur'at xira"
                                    }
                                } else {
                                    when (MyIdOptions.locale.language) {
                                        "en" -> "Failed to confirm liveness"
                                        "ru" -> "Не удалось подтвердить жизненность"
                                        else -> "Hayotiylik tasdiqlanmadi"
                                    }
                                },
                                when (MyIdOptions.locale.language) {
                                    "en" -> "Wipe the front camera of your device"
                                    "ru" -> "Протрите фронтальную камеру Вашего девайса"
                                    else -> "Qurilmangizning old kamerasi tiniqligiga ishonch hosil qiling (old kamerani artib qo'ying)"
                                },
                                when (MyIdOptions.locale.language) {
                                    "en" -> "Hold your device at face level"
                                    "ru" -> "Держите Ваш девайс на уровне лица"
                                    else -> "Smartfoningizni yuzingiz balandligida saqlang"
                                },
                                when (MyIdOptions.locale.language) {
                                    "en" -> "Make sure the room is well lit, otherwise go to a window or walk into a more lit room"
                                    "ru" -> "Убедитесь, что помещение достаточно освещенное, в ином случае подойдите к окну или пройдите в более освещенное помещение"
                                    else -> "Xona yetarlicha yoritilganligiga ishonch hosil qiling, aks holda yorug' xonaga o'ting"
                                },
                                R.drawable.myid_icon_advice_first,
                                R.drawable.myid_icon_advice_second,
                                R.drawable.myid_icon_advice_third
                            )
                        }

                        // Each advice row gets its text and icon and is shown only when its text
                        // is non-empty, so content with fewer lines hides the remaining rows.
                        adviceTitle.text = content.title
                        adviceFirst.run {
                            text = content.first
                            setTextWithIcon(content.firstIcon)
                            visibleOrGone(content.first.isNotEmpty())
                        }
                        adviceSecond.run {
                            text = content.second
                            setTextWithIcon(content.secondIcon)
                            visibleOrGone(content.second.isNotEmpty())
                        }
                        adviceThird.run {
                            text = content.third
                            setTextWithIcon(content.thirdIcon)
                            visibleOrGone(content.third.isNotEmpty())
                        }

                        // The support line highlights the organization's phone, the same number
                        // the call layout dials.
                        val callText = when (MyIdOptions.locale.language) {
                            "en" -> "Customer Service ${MyIdOptions.organizationDetails.phoneNumber}"
                            "ru" -> "Служба поддержки пользователей ${MyIdOptions.organizationDetails.phoneNumber}"
                            else -> "Mijozlarga xizmat ko'rsatish ${MyIdOptions.organizationDetails.phoneNumber}"
                        }
                        callMessage.setTextWithHighlight(callText, supportPhone)

                        visible()
                    }
                } else {
                    finishWithError(exception)
                }
            }
            else -> {
                finishWithError(exception)
            }
        }
    }

    /**
     * When withPhoto is false, the image is dropped. A null result still yields a MyIdResult, with
     * null code and comparison. The outcome goes into MyIdOptions.lastResult, and the activity
     * returns result code 100 with an empty Intent.
     */
    private fun finishWithResult(result: FaceResult?) {
        val bitmap = if (MyIdOptions.withPhoto) bitmap else null
        MyIdOptions.lastResult = MyIdResult(bitmap, result?.code, result?.comparison)

        setResult(100, Intent())
        finish()
    }

    /**
     * Stores the exception in MyIdOptions.lastError and returns result code 103 with an empty
     * Intent.
     */
    private fun finishWithError(exception: MyIdException) {
        MyIdOptions.lastError = exception

        setResult(103, Intent())
        finish()
    }
}
