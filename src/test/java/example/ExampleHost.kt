/*
 * An activity that plays the app embedding the SDK. onCreate turns string extras into a
 * MyIdConfig, then either opens the SDK through the result launcher or, when a resultCode extra is
 * present, passes that code straight to handleActivityResult. Each listener callback is recorded
 * in received, which runExample reads after the run.
 */
package example

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import java.util.Locale
import uz.myid.android.sdk.capture.MyIdClient
import uz.myid.android.sdk.capture.MyIdConfig
import uz.myid.android.sdk.capture.MyIdEntryType
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.capture.MyIdResultListener
import uz.myid.android.sdk.capture.model.OrganizationDetails
import uz.myid.android.sdk.capture.takeUserResult

/**
 * The example host app: builds a MyIdConfig from its intent's extras, opens the SDK and prints
 * what its listener receives.
 */
class ExampleHost : FragmentActivity(), MyIdResultListener {

    val received = mutableListOf<String>()
    /**
     * Created as a field, so the launcher exists before onCreate runs.
     */
    private val launcher = takeUserResult(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as null, and each config field below chooses its own default.
        // baseUrl has no default and must be supplied; runExample always sets it.
        val extra = { name: String -> intent.getStringExtra(name) }
        // Only the exact text true turns withPhoto on; the entry type must be an enum name, or
        // valueOf throws.
        val config = MyIdConfig(
            clientHash = extra("clientHash") ?: "",
            entryType = MyIdEntryType.valueOf(extra("entry") ?: "AUTH"),
            sdkHash = extra("sdkHash"),
            passportData = extra("passport"),
            dateOfBirth = extra("birthDate"),
            locale = Locale(extra("locale") ?: "en"),
            baseUrl = extra("baseUrl")!!,
            withPhoto = extra("withPhoto") == "true",
            organizationDetails = OrganizationDetails(phoneNumber = "71 2000000"),
        )
        val intent = MyIdClient().createIntent(this, config)
        // With a result code given, the host hands that code back instead of opening the SDK.
        extra("resultCode")?.let { MyIdClient().handleActivityResult(it.toInt(), this) } ?: launcher.launch(intent)
    }

    /**
     * The photo prints as width x height, or null when the result carries no bitmap.
     */
    override fun onSuccess(result: MyIdResult) =
        print("onSuccess code=${result.code} comparison=${result.comparison} photo=${result.bitmap?.run { "${width}x$height" }}")

    override fun onError(exception: MyIdException) = print("onError code=${exception.code} message=${exception.message}")

    override fun onUserExited() = print("onUserExited")

    /**
     * Writes to received as well as stdout, because runExample returns received with a host
     * prefix.
     */
    private fun print(line: String) {
        received += line
        println("host: $line")
    }
}
