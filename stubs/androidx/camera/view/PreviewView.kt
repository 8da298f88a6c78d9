// Stand-in for CameraX's preview view (CameraX is not served here): shows the stand-in camera's
// picture.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.camera.core.Preview

/**
 * Crops to fill, unlike CameraX's default FILL_CENTER.
 */
class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    val surfaceProvider = Preview.SurfaceProvider { setImageBitmap(it) }

    init {
        scaleType = ScaleType.CENTER_CROP
    }
}
