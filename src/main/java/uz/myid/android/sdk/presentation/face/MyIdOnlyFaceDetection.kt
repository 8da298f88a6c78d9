package uz.myid.android.sdk.presentation.face

/**
 * The FACE entry: the face screen, which for FACE sends the photo with no identity data.
 */
class MyIdOnlyFaceDetection : MyIdFaceDetection()
