/*
 * Plays a whole SDK session under Robolectric. It prepares the camera scene and permission, starts
 * ExampleHost, then follows each activity the current screen starts. Each screen is built and
 * stepped in 100 ms slices until it finishes. Meanwhile permission requests are answered and
 * changed texts are logged, and after two seconds of unchanged texts the next scripted action is
 * taken. When no screen starts another, the last screen's result goes to the host, whose lines end
 * the log.
 */
package example

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.IdentificationServer
import uz.myid.android.sdk.R
import uz.myid.android.sdk.presentation.common.components.AdviceView

/**
 * Runs the example host under Robolectric as a user would. [inputs] are the host's extras, plus:
 * picture (face:SIZE[:blurry], where SIZE is the face's share of the picture's width, or a picture
 * file), text (the lines printed on it, split by |), camera (granted or denied), and actions
 * (passport, idcard, back, retry, split by commas), each taken when the open screen has shown the
 * same texts for two seconds; with none left, the user presses back. Prints what each screen
 * shows and returns all it printed.
 */
fun runExample(inputs: Map<String, String>, server: IdentificationServer): List<String> {
    val log = mutableListOf<String>()
    val print = { line: String -> log += line; println(line) }
    val app = RuntimeEnvironment.getApplication()
    // Without a picture input, the scene is a sharp face covering 0.6 of the width.
    val picture = inputs["picture"] ?: "face:0.6"
    // Set before any screen opens, so every camera screen in the run sees the same picture. For
    // face:0.3:blurry the split gives 0.3 as the size and the suffix turns blur on.
    ProcessCameraProvider.scene = if (picture.startsWith("face:")) {
        drawFace(picture.split(":")[1].toFloat(), picture.endsWith(":blurry"))
    } else {
        BitmapFactory.decodeFile(picture)
    }
    // Lines are passed with | between them on the command line and become newlines here.
    ProcessCameraProvider.sceneText = inputs["text"].orEmpty().replace('|', '\n')
    // Any value other than denied, including none, grants the permission.
    val granted = inputs["camera"] != "denied"
    if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA) else shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
    // Blank entries are dropped, so an empty list or a trailing comma gives no extra action.
    val actions = inputs["actions"].orEmpty().split(',').filter { it.isNotBlank() }.toMutableList()

    val hostIntent = Intent(app, ExampleHost::class.java).putExtra("baseUrl", server.baseUrl)
    // Every input becomes an extra, including the runner's own keys, which the host does not read.
    inputs.forEach { (name, value) -> hostIntent.putExtra(name, value) }
    val host = Robolectric.buildActivity(ExampleHost::class.java, hostIntent).setup().get()
    // If the host started nothing for a result, as on the resultCode path, only the host's lines
    // are returned.
    val request = shadowOf(host).nextStartedActivityForResult?.intent ?: return host.received.map { "host: $it" }
    // Drains the same start from the plain started-activity queue too, so later reads hold only
    // what the screens start.
    shadowOf(host).nextStartedActivity
    var next: Intent? = request
    var screen: Activity = host
    while (next != null) {
        // shortClassName is relative to the package, giving lines such as opened:
        // .presentation.face.MyIdFaceDetection that tests match.
        print("opened: ${next.component!!.shortClassName}")
        // Each screen is built from the exact intent that started it, so its extras and flags
        // reach it.
        screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        // The last request already answered, compared by identity. lastRequestedPermission keeps
        // returning it, so without this each request would be answered again every step.
        var handled: Any? = null
        var shown = ""
        var since = System.currentTimeMillis()
        // Each step advances the looper clock and also sleeps in real time. The looper time drives
        // posted work and animations, and the real time lets work on other threads finish. The
        // two-second wait below uses wall-clock time.
        while (!screen.isFinishing) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            shadowOf(screen).lastRequestedPermission?.takeIf { it !== handled }?.let {
                handled = it
                val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                // The same grant or refusal chosen from the camera input answers every permission
                // in the request.
                screen.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { result })
            }
            // An open dialog fragment takes precedence: its view is scanned instead of the window,
            // and back cancels it rather than the screen.
            val dialog = (screen as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()?.firstOrNull()
            val texts = texts(dialog?.view ?: screen.window.decorView).joinToString(" | ")
            if (texts != shown) {
                shown = texts
                since = System.currentTimeMillis()
                print("screen: $texts")
            } else if (System.currentTimeMillis() - since > 2000 && !screen.isFinishing) {
                since = System.currentTimeMillis()
                // Once the script is used up, every further two-second pause presses back.
                val action = actions.removeFirstOrNull() ?: "back"
                print("user: $action")
                // In the document-type dialog, child 3 is the passport choice and child 1 the ID
                // card. Retry presses the advice view's try-again button, and any other word
                // cancels the dialog or presses back.
                when (action) {
                    "passport", "idcard" -> (dialog!!.view as ViewGroup).getChildAt(if (action == "passport") 3 else 1).performClick()
                    "retry" -> screen.findViewById<AdviceView>(R.id.myidAdviceView).buttonTryAgain.performClick()
                    else -> dialog?.dialog?.cancel() ?: screen.onBackPressed()
                }
            }
        }
        // Intents without a component are skipped. With none left the loop ends, and the last
        // screen built is the one whose result the host gets.
        next = generateSequence { shadowOf(screen).nextStartedActivity }.firstOrNull { it.component != null }
    }
    // Only the last screen's code and data reach the host, under the request it first made;
    // screens that forward their result rely on this.
    shadowOf(host).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    return log + host.received.map { "host: $it" }
}

/**
 * Collects non-empty texts of visible TextViews, depth first in child order. isShown checks
 * ancestors too, so a hidden parent drops its whole subtree.
 */
private fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * A 480x640 white picture with a dark oval face [size] of its width across, in its centre; a
 * blurry face fades into the background with no sharp edge.
 */
fun drawFace(size: Float, blurry: Boolean): Bitmap {
    // Half the face width. Size 0.6 gives 144 pixels, so the face spans 288 of the 480 columns and
    // 374 of the rows, since the vertical radius is 1.3 times larger.
    val radius = 240 * size
    // Indexes run row by row, 480 per row. x and y are measured from the centre (240, 320) and
    // scaled so that the oval's edge lies at 1.
    val pixels = IntArray(480 * 640) { index ->
        val x = (index % 480 - 240) / radius
        val y = (index / 480 - 320) / (radius * 1.3f)
        val distance = x * x + y * y
        // Sharp: black inside the oval, white outside. Blurry: the shade grows with distance up to
        // 1, so the picture darkens smoothly from white at the edge to black at the centre.
        val shade = if (blurry) (distance.coerceAtMost(1f) * 255).toInt() else if (distance <= 1f) 0 else 255
        // The channel floors turn black into rgb(120, 80, 60), a brown skin tone, and leave white
        // unchanged.
        Color.rgb(maxOf(shade, 120), maxOf(shade, 80), maxOf(shade, 60))
    }
    // A stride of 480 copies the array into the bitmap row by row.
    return Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, 480, 0, 0, 480, 640) }
}
