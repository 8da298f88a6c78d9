package uz.myid.android.sdk.data.response

/**
 * Response carrying the identifier of a job.
 *
 * @property jobId Identifier of the job.
 */
internal data class JobResponse(
    val jobId: String? = null
)
