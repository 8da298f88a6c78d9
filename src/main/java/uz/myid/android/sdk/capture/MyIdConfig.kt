/*
 * The host's input to a session and its option enums. saveConfig copies every field of the config
 * into the session settings, and the locale and base URL defaults come from the shared defaults.
 */
package uz.myid.android.sdk.capture

import java.util.Locale
import settings.DefaultSettings
import uz.myid.android.sdk.capture.model.OrganizationDetails

/**
 * What the host app hands to [MyIdClient]. AUTH with a valid [sdkHash] (PINFL), or with a valid
 * [dateOfBirth] (dd.MM.yyyy) and [passportData], goes straight to face identification.
 */
data class MyIdConfig(
    val clientHash: String = "",
    val entryType: MyIdEntryType = MyIdEntryType.AUTH,
    val sdkHash: String? = null,
    val passportData: String? = null,
    val dateOfBirth: String? = null,
    val locale: Locale = DefaultSettings.locale,
    val baseUrl: String = DefaultSettings.baseUrl,
    val cameraSelector: MyIdCameraSelector = MyIdCameraSelector.FRONT_CAMERA,
    val cameraShape: MyIdCameraShape = MyIdCameraShape.ELLIPSE,
    val withPhoto: Boolean = false,
    val organizationDetails: OrganizationDetails = OrganizationDetails(),
)

enum class MyIdEntryType { AUTH, FACE }

enum class MyIdCameraSelector { FRONT_CAMERA, BACK_CAMERA }

enum class MyIdCameraShape { ELLIPSE, CIRCLE }
