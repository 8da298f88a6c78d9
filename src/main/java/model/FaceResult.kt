package model

/**
 * The server's answer for a photo: its result [code] and the face [comparison] score.
 */
data class FaceResult(val code: Int?, val comparison: Double?)
