/*
 * Process-wide mutable settings for one session, read directly by the screens, the network setup
 * and the views. saveConfig copies the host config in. Values it does not touch, such as timeout,
 * retry count and the session fields, keep whatever they hold.
 */
package settings

import java.util.Locale
import uz.myid.android.sdk.capture.MyIdCameraSelector
import uz.myid.android.sdk.capture.MyIdCameraShape
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdEntryType
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.capture.model.OrganizationDetails

/**
 * The one settings store of a session: the saved config, the screens' outcome and the session
 * state that dispatchResult resets.
 */
object AppSettings {
    var entryType: MyIdEntryType = DefaultSettings.entryType
    var locale: Locale = DefaultSettings.locale
    var baseUrl = DefaultSettings.baseUrl
    var timeout = DefaultSettings.timeout
    var retryCount = DefaultSettings.retryCount
    var scale = DefaultSettings.scale
    var limit = DefaultSettings.limit
    /**
     * Start from the shared defaults until a session result is recorded.
     */
    var lastResult: MyIdResult = DefaultSettings.result
    var lastError: MyIdException = DefaultSettings.error

    var sessionId = ""
    var pinCode = ""
    var phone = ""
    var documentId = ""
    var passportNumber = ""
    var faceThreshold = 0.5F
    var debug = false
    var token = ""
    var firstRun = true
    var cancelled = false

    var clientHash = ""
    var pinfl: String? = null
    var birthDate: String? = null
    var passportData: String? = null
    var withPhoto = false
    var cameraSelector = MyIdCameraSelector.FRONT_CAMERA
    var cameraShape = MyIdCameraShape.ELLIPSE
    var organizationDetails = OrganizationDetails()

    /**
     * Derived on every read, so it follows a later saveConfig.
     */
    val phoneNumber: String get() = organizationDetails.phoneNumber

    fun saveConfig(config: MyIdConfig) {
        clientHash = config.clientHash
        entryType = config.entryType
        // The config's sdkHash is stored as the PINFL.
        pinfl = config.sdkHash
        passportData = config.passportData
        birthDate = config.dateOfBirth
        // setupContext applies this locale to each activity, and the advice layout picks its
        // labels by it.
        locale = config.locale
        baseUrl = config.baseUrl
        cameraSelector = config.cameraSelector
        cameraShape = config.cameraShape
        withPhoto = config.withPhoto
        organizationDetails = config.organizationDetails
    }
}
