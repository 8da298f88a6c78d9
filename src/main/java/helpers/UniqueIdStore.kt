/*
 * Returns the same random id on every call within an installation.
 */
package helpers

import android.content.Context
import java.util.UUID

/**
 * One random id per installation, kept in the SDK's preferences; the server counts failed
 * attempts by it.
 */
object UniqueIdStore {
    fun getUniqueId(context: Context): String {
        val prefs = context.getSharedPreferences("myid_sdk", Context.MODE_PRIVATE)
        // The first call makes a UUID and stores it with apply, which writes to disk in the
        // background.
        return prefs.getString("unique_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("unique_id", it).apply() }
    }
}
