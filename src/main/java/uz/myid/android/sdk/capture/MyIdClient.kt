/*
 * Chooses which SDK activity to launch for a MyIdConfig and passes the activity result code on to
 * a listener. Each launch method stores the config in AppSettings before calling getIntent. Once
 * the SDK activity finishes, the caller gives its result code to handleActivityResult, which hands
 * it to dispatchResult.
 */
package uz.myid.android.sdk.capture

import android.app.Activity
import android.content.Intent

import settings.AppSettings

import helpers.DateValidator
import helpers.Validator

import uz.myid.android.sdk.presentation.auth.MyIdAuth
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection
import uz.myid.android.sdk.presentation.face.MyIdOnlyFaceDetection

/**
 * Creates MyID SDK intents and hands activity-result callbacks back to the caller.
 *
 * Both [createIntent] and [startActivityForResult] save the configuration
 * before the SDK activity starts.
 */
class MyIdClient {

    /**
     * For AUTH, a PINFL-valid sdkHash goes straight to MyIdFaceDetection; so does a birth date
     * that passes all three date checks paired with passportData that is a passport number or a
     * PINFL. Anything else opens MyIdAuth. For example, an invalid sdkHash with a malformed birth
     * date leads to MyIdAuth.
     */
    private fun getIntent(activity: Activity, myIdConfig: MyIdConfig): Intent {
        return when (myIdConfig.entryType) {
            MyIdEntryType.AUTH -> {
                when {
                    Validator.isValidPinfl(myIdConfig.sdkHash) -> Intent(activity, MyIdFaceDetection::class.java)
                    // Because && short-circuits, format is called only after the format and date
                    // checks succeed.
                    DateValidator.isValidFormat(myIdConfig.dateOfBirth) && DateValidator.isValidDate(myIdConfig.dateOfBirth) && DateValidator.format(myIdConfig.dateOfBirth).isNotEmpty() && (Validator.isValidPassportNumber(myIdConfig.passportData) || Validator.isValidPinfl(myIdConfig.passportData)) -> Intent(activity, MyIdFaceDetection::class.java)
                    else -> Intent(activity, MyIdAuth::class.java)
                }
            }

            MyIdEntryType.FACE -> Intent(activity, MyIdOnlyFaceDetection::class.java)
        }
    }

    fun createIntent(activity: Activity, myIdConfig: MyIdConfig): Intent {
        AppSettings.saveConfig(myIdConfig)
        return getIntent(activity, myIdConfig)
    }

    fun startActivityForResult(activity: Activity, requestCode: Int, myIdConfig: MyIdConfig) {
        AppSettings.saveConfig(myIdConfig)
        activity.startActivityForResult(getIntent(activity, myIdConfig), requestCode)
    }

    /**
     * Only the result code is used, because dispatchResult reads the outcome from AppSettings.
     */
    fun handleActivityResult(resultCode: Int, listener: MyIdResultListener) {
        dispatchResult(resultCode, listener)
    }
}
