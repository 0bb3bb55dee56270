package gt.com.softlogic.expotraslados

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import gt.com.softlogic.expotraslados.fragments.EntryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EntryFragmentTest : AppTest() {

    private val scanned = """{"id":"77","contenedor":"TCLU1234567"}"""

    @Test
    fun scannedRequestDetailsAreSent() {
        signIn()
        val main = openMain()
        val entry = page<EntryFragment>(main)
        val root = entry.requireView()
        root.findViewById<View>(R.id.btnQRCode).performClick()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        grant(Manifest.permission.CAMERA)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        returnScan(main, scanned)
        val container = root.findViewById<EditText>(R.id.editContainer)
        assertEquals("TCLU1234567", container.text.toString())
        root.findViewById<EditText>(R.id.editLicense).setText("L-0042")
        root.findViewById<EditText>(R.id.editPlate).setText("C-123ABC")
        root.findViewById<View>(R.id.btnSend).performClick()
        assertNotNull(main.mKProgressHUD)

        waitFor { latestDialog() != null }
        assertEquals(app.getString(R.string.send_success), dialogMessage())
        assertEquals("Success", shadowOf(latestDialog()).title)
        assertEquals("", container.text.toString() + root.findViewById<EditText>(R.id.editLicense).text + root.findViewById<EditText>(R.id.editPlate).text)

        // The scan went with the send: a second Send asks for a new one.
        root.findViewById<View>(R.id.btnSend).performClick()
        assertNotNull(root.findViewById<View>(R.id.btnQRCode).animation)
        assertNull(main.mKProgressHUD)
    }

    @Test
    fun serverErrorShowsItsMessage() {
        signIn()
        grant(Manifest.permission.CAMERA)
        val main = openMain()
        val entry = page<EntryFragment>(main)
        scan(main, entry, scanned)
        entry.requireView().findViewById<View>(R.id.btnSend).performClick()
        waitFor { latestDialog() != null }
        assertEquals("The licencia field is required.", dialogMessage())
    }
}
