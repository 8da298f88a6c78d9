/*
 * Ktor client setup for the Android engine.
 */
package network

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.android.AndroidEngineConfig
import settings.AppSettings

/**
 * Error answers are read as answers: the server sends its code and message with them.
 */
val httpClientConfig: HttpClientConfig<AndroidEngineConfig>.() -> Unit = {
    expectSuccess = false
    engine {
        // Read when the client is built; the engine takes milliseconds, 30000 by default.
        connectTimeout = AppSettings.timeout.toInt()
        socketTimeout = AppSettings.timeout.toInt()
    }
}
