/*
 * Runs one example from the command line. It gathers the given system properties into the inputs
 * map and starts the identification server with the lock property, 30 seconds if absent. It then
 * hands both to runExample and stops the server even if the run throws.
 */
package example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.IdentificationServer

/**
 * The example's start: mvn -q test -Dtest=ExampleMain -Dentry=AUTH -DsdkHash=... (see README).
 * It starts the stand-in server on this machine and runs the host with the given inputs.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleMain {
    @Test
    fun start() {
        // Only these names reach the run; baseUrl is left out because runExample sets it from the
        // server.
        val names = listOf("entry", "sdkHash", "passport", "birthDate", "locale", "clientHash", "withPhoto", "picture", "text", "camera", "actions", "resultCode")
        val server = IdentificationServer(lockSeconds = System.getProperty("lock", "30").toLong()).start()
        try {
            runExample(names.mapNotNull { name -> System.getProperty(name)?.let { name to it } }.toMap(), server)
        } finally {
            server.stop()
        }
    }
}
