/*
 * Gives the camera screen its provider through a view model, so the provider outlives
 * configuration changes, and computes the photo size.
 */
package camera

import android.app.Application
import android.content.Context
import android.util.Size
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Holds the camera provider for the lifetime of the screen.
 */
class FaceCameraViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Null instead of an exception when the provider cannot be obtained.
     */
    val cameraProvider: LiveData<ProcessCameraProvider>? =
        runCatching { MutableLiveData(ProcessCameraProvider.getInstance(application)) }.getOrNull()
}

/**
 * The photo is taken at the display's width in a 3:4 portrait frame.
 */
fun getTargetResolution(context: Context): Size {
    // Integer arithmetic, so a 1080 px wide display gives 1080 by 1440.
    val width = context.resources.displayMetrics.widthPixels
    return Size(width, width * 4 / 3)
}
