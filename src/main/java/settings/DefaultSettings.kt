/*
 * Baseline settings, shared with the host config's defaults.
 */
package settings

import java.util.Locale
import uz.myid.android.sdk.capture.MyIdEntryType
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdResult

/**
 * Values that AppSettings starts with and returns to after each result.
 */
object DefaultSettings {
    /**
     * Milliseconds, used as both the connect and the socket timeout.
     */
    const val timeout = 30_000L
    val entryType = MyIdEntryType.AUTH
    const val baseUrl = "http://localhost:8080/"
    /**
     * Uzbek; the advice layout also falls back to its Uzbek labels for any language other than en
     * and ru.
     */
    val locale: Locale = Locale("uz")
    const val retryCount = 3
    const val scale = 1f
    const val limit = 3
    val result = MyIdResult()
    val error = MyIdException(null, 0)
}
