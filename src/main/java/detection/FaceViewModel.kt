/*
 * Collects the identity fields from the screen and sends them with the photo through the
 * repository. It exposes the outcome as a state flow and the repository's countdown as the timer.
 * The fields must be set before send runs, because the request map is built from their values at
 * that point.
 */
package detection

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import helpers.TimerState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import model.FaceResult
import remote.FaceRepository
import remote.Resource

/**
 * Holds the identity fields that go with the photo and the screen's state while it is sent.
 */
class FaceViewModel(val faceRepository: FaceRepository) : ViewModel() {
    var passportPinfl: String? = null
    var passportNumber: String? = null
    var birthDate = ""
    var pinfl: String? = null
    var uniqueId = ""

    /**
     * One flow, written as [state] and collected as [uiState].
     */
    val state = MutableStateFlow<Resource<FaceResult>>(Resource.Idle)
    val uiState: StateFlow<Resource<FaceResult>> = state

    /**
     * The loading message: written as [sendingState], collected as [error].
     */
    val sendingState = MutableStateFlow("")
    val error: StateFlow<String> = sendingState

    val timer: StateFlow<TimerState> = faceRepository.state

    fun send(photo: Bitmap) {
        // Loading is set before the coroutine starts, so the screen shows progress at once. The
        // repository's result, success or error, then replaces it.
        state.value = Resource.Loading
        viewModelScope.launch {
            state.value = faceRepository.identify(
                photo,
                mapOf(
                    "pinfl" to pinfl,
                    "birthDate" to birthDate,
                    "passportNumber" to passportNumber,
                    "passportPinfl" to passportPinfl,
                    "uniqueId" to uniqueId,
                )
            )
        }
    }
}
