/*
 * The runtime permission string that the camera screens request.
 */
package permission

import android.Manifest

object Permissions {
    const val camera = Manifest.permission.CAMERA
}
