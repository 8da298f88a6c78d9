/*
 * A process-wide holder for the scan screens' texts: the host sets them once, and screens read the
 * current value.
 */
package app.text

import app.details.ScanTexts

/**
 * The texts of the scanning screens.
 */
typealias TextSource = ScanTexts

/**
 * Holds the text source that the SDK's screens read from.
 */
object TextManager {
    var source: TextSource? = null
        private set

    fun setSource(source: TextSource) {
        this.source = source
    }
}
