/*
 * Tests the document path end to end and in parts. runExample drives the host through auth, the
 * document-type dialog and the scan screen to the face screen, with the zone printed on the camera
 * scene. MrzInfo.read is checked on both zone layouts. DocumentTypeDialog is checked for its
 * labels, its callbacks and closing with or without a listener.
 */
package uz.myid.android.sdk.presentation.document

import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.dialog.DocumentTypeDialog
import example.runExample
import java.util.Locale
import mrz.MrzInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import server.IdentificationServer
import settings.AppSettings

@RunWith(RobolectricTestRunner::class)
class MyIdDocumentDetectionTest {

    /**
     * A passport zone in the two-line layout.
     */
    private val passport = "P<UZBTESTOV<<ALI<<<<<<<<<<<<<<<<<<<<<<<<<<<<\nAA12345678UZB9001011M30010191234567890123450"
    /**
     * An ID card zone in the three-line layout.
     */
    private val idCard = "I<UZBAD1234567712345678901234<\n9001011M3001019UZB<<<<<<<<<<<7\nTESTOV<<ALI<<<<<<<<<<<<<<<<<<<"

    @Test
    fun aScannedZoneLeadsToTheFaceScreenAndItsResultReachesTheHost() {
        val server = IdentificationServer().start()
        try {
            // The zone is printed on the scene with | between its lines, and the passport action
            // picks the passport in the dialog.
            val log = runExample(mapOf("text" to passport.replace('\n', '|'), "actions" to "passport"), server)
            assertEquals(
                listOf("opened: .presentation.auth.MyIdAuth", "opened: .presentation.document.MyIdDocumentDetection", "opened: .presentation.face.MyIdFaceDetection"),
                log.filter { it.startsWith("opened") },
            )
            // The scanned number and birth date remain in AppSettings after the run.
            assertEquals("AA1234567" to "01.01.1990", AppSettings.passportData to AppSettings.birthDate)
            // The face screen's success reaches the host through the forwarded result, although
            // the scan screen started it.
            assertEquals("host: onSuccess code=1 comparison=0.93 photo=null", log.last())

            // One changed digit makes the check fail, so no zone is read, the scan screen waits,
            // and the scripted back becomes a user exit.
            val wrongDigit = runExample(mapOf("text" to idCard.replace("3001019", "3001018").replace('\n', '|'), "actions" to "idcard"), server)
            // The first two lines dropped are the auth opening and its first screen text.
            assertEquals(listOf("user: idcard", "opened: .presentation.document.MyIdDocumentDetection", "user: back", "host: onUserExited"), wrongDigit.drop(2))
        } finally {
            server.stop()
        }
    }

    @Test
    fun zonesOfBothLayoutsAreReadAndAFailedCheckDigitIsNot() {
        // A line before the zone does not stop the read.
        assertEquals(MrzInfo("AA1234567", "01.01.1990"), MrzInfo.read("header\n$passport", MrzInfo.PASSPORT_LINE))
        assertEquals(MrzInfo("AD1234567", "01.01.1990"), MrzInfo.read(idCard, MrzInfo.ID_CARD_LINE))
        // The line length must match the layout: a passport zone read as an ID card gives null.
        assertNull(MrzInfo.read(passport, MrzInfo.ID_CARD_LINE))
        // A single changed digit in the passport zone gives null.
        assertNull(MrzInfo.read(passport.replace("UZB9001011", "UZB9001021"), MrzInfo.PASSPORT_LINE))
        // The same holds for a changed digit in the ID card's number.
        assertNull(MrzInfo.read(idCard.replace("AD1234567", "AD1234568"), MrzInfo.ID_CARD_LINE))
        // This change outside the checked digits still reads the same data.
        assertEquals(MrzInfo("AD1234567", "01.01.1990"), MrzInfo.read(idCard.replace("M3001019", "F3001019"), MrzInfo.ID_CARD_LINE))
    }

    /**
     * Shows the dialog in a new activity and runs the pending transaction so its view exists.
     * Returns the dialog with the texts of its direct TextView children, in order.
     */
    private fun showDialog(listener: DocumentTypeDialog.DocumentTypeListener?): Pair<DocumentTypeDialog, List<String>> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = DocumentTypeDialog().also { it.listener = listener }
        dialog.show(activity.supportFragmentManager, null)
        activity.supportFragmentManager.executePendingTransactions()
        val view = dialog.requireView() as ViewGroup
        return dialog to (0 until view.childCount).mapNotNull { (view.getChildAt(it) as? TextView)?.text?.toString() }
    }

    @Test
    fun theDialogNamesTheChoiceThenCloses() {
        AppSettings.locale = Locale("ru")
        val chosen = mutableListOf<String>()
        val (dialog, labels) = showDialog(object : DocumentTypeDialog.DocumentTypeListener {
            override fun onIdCardSelected() { chosen += "id card" }
            override fun onPassportSelected() { chosen += "passport" }
        })
        // The labels come from children 0, 1 and 3; child 2 is not a TextView. The ID card label
        // is the same in Russian.
        assertEquals(listOf("Выберите тип документа", "ID Card", "Паспорт"), labels)
        (dialog.requireView() as ViewGroup).getChildAt(3).performClick()
        ShadowLooper.idleMainLooper()
        // The click calls only the passport callback and dismisses the dialog.
        assertEquals(listOf("passport") to false, chosen to dialog.isAdded)

        // With no listener, a choice still dismisses the dialog without failing.
        val (silent, _) = showDialog(null)
        (silent.requireView() as ViewGroup).getChildAt(1).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(false, silent.isAdded)
    }
}
