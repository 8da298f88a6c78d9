package uz.myid.android.sdk.capture.model

/**
 * [phoneNumber] is the support number shown on the advice screens; [logo] replaces the default
 * logo when set.
 */
data class OrganizationDetails(
    val phoneNumber: String = "",
    val logo: Int? = null,
)
