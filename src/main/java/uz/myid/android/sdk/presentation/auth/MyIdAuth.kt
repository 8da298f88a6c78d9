/*
 * Entry activity for document-based AUTH, driven by the document type dialog.
 */
package uz.myid.android.sdk.presentation.auth

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.dialog.DocumentTypeDialog
import uz.myid.android.sdk.presentation.document.MyIdDocumentDetection

/**
 * AUTH without usable data: asks for the document type, then opens its scanner, which hands the
 * result on to the host. Closing the dialog without a choice returns to the host as a user exit.
 */
class MyIdAuth : AppCompatActivity(), DocumentTypeDialog.DocumentTypeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a configuration change the dialog is found again by its tag, so it is reused
        // rather than shown twice. The listener is set again because this is a new activity
        // instance.
        val dialog = supportFragmentManager.findFragmentByTag(DIALOG_TAG) as? DocumentTypeDialog
            ?: DocumentTypeDialog().also { it.show(supportFragmentManager, DIALOG_TAG) }
        dialog.listener = this
        // Without the isChangingConfigurations check, a rotation, which destroys the dialog too,
        // would end the flow.
        dialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && !isChangingConfigurations) finish()
        })
    }

    override fun onIdCardSelected() = openScanner(passport = false)

    override fun onPassportSelected() = openScanner(passport = true)

    private fun openScanner(passport: Boolean) {
        // FORWARD_RESULT makes the scanner reply to whoever started this activity, which then
        // finishes so the scanner takes its place.
        startActivity(
            Intent(this, MyIdDocumentDetection::class.java)
                .putExtra(MyIdDocumentDetection.EXTRA_PASSPORT, passport)
                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        )
        finish()
    }

    private companion object {
        const val DIALOG_TAG = "documentType"
    }
}
