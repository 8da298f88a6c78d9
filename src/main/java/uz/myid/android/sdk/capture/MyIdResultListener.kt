/*
 * How the host learns a session's outcome: success, error or user exit.
 */
package uz.myid.android.sdk.capture

interface MyIdResultListener {
    fun onSuccess(result: MyIdResult)
    fun onError(exception: MyIdException)
    fun onUserExited()
}
