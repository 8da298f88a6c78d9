/*
 * The error reported to the host, with a numeric code such as 103.
 */
package uz.myid.android.sdk.capture

class MyIdException(override val message: String?, val code: Int) : Exception(message)
