/*
 * Talks to the face service and runs the access-limit countdown. identify encodes the photo,
 * creates a job with one POST and reads its result with one GET. It maps every outcome to a
 * Resource, so it never throws. start drives the timer flow that the face view model exposes.
 */
package remote

import android.graphics.Bitmap
import android.util.Base64
import helpers.TimerState
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import model.FaceResult
import org.json.JSONObject
import settings.AppSettings
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.data.response.JobResponse

class FaceRepository(val client: HttpClient) {

    /**
     * The access-limit countdown that [start] runs.
     */
    val state = MutableStateFlow(TimerState())
    private var countdown: Job? = null

    /**
     * Counts [seconds] down once a second, then marks the state over.
     */
    fun start(seconds: Long) {
        // A new start replaces a running countdown, so two never run at once.
        countdown?.cancel()
        countdown = MainScope().launch {
            // For 3 the state reads 3, 2 and 1, a second each, then 0 and over; for 0 it is marked
            // over at once.
            for (left in seconds downTo 1) {
                state.value = TimerState(left)
                delay(1000)
            }
            state.value = TimerState(0, true)
        }
    }

    /**
     * Posts the photo with the identity fields that are set as a job, then reads the job's result:
     * an error answer carries the server's code and message; a failed call is error 103.
     */
    suspend fun identify(photo: Bitmap, fields: Map<String, String?>): Resource<FaceResult> = try {
        // JPEG at quality 90; NO_WRAP keeps line breaks out of the JSON string.
        val jpeg = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // Null and empty fields are left out of the body.
        val body = JSONObject(fields.filterValues { !it.isNullOrEmpty() })
            .put("photo", Base64.encodeToString(jpeg, Base64.NO_WRAP))
        val job = client.post(AppSettings.baseUrl + "face/jobs") {
            contentType(ContentType.Application.Json)
            setBody(body.toString())
        }.bodyAsText().let { JobResponse(JSONObject(it).optString("job_id")) }

        val answer = client.get(AppSettings.baseUrl + "face/jobs/" + job.jobId)
        val json = JSONObject(answer.bodyAsText())
        if (answer.status.isSuccess()) {
            // code is required, so a missing one throws and ends as error 103; a missing
            // comparison reads as NaN and becomes null.
            Resource.Success(FaceResult(json.getInt("code"), json.optDouble("comparison").takeUnless { it.isNaN() }))
        } else {
            Resource.Error(MyIdException(json.optString("message"), json.getInt("code")))
        }
    } catch (e: Exception) {
        Resource.Error(MyIdException(e.message, 103))
    }
}
