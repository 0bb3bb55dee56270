package gt.com.softlogic.expotraslados

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Vibrator
import com.budiyev.android.codescanner.CodeScannerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import gt.com.softlogic.expotraslados.activities.QRScannerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class QRScannerActivityTest : AppTest() {

    private val text = """{"id":"77","contenedor":"TCLU1234567"}"""
    private val scanner = Robolectric.buildActivity(QRScannerActivity::class.java).setup()
    private val view = scanner.get().findViewById<CodeScannerView>(R.id.scanner_view)

    /** What the back camera would see: the code [text] in black on white, as luminance bytes. */
    private fun showFrame(text: String?) {
        val size = 240
        val code = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, size, size) }
        view.onPreviewFrame(ByteArray(size * size) { if (code?.get(it % size, it / size) == true) 0 else -1 }, size, size)
    }

    @Test
    fun firstDecodedCodeVibratesAndIsReturned() {
        grant(Manifest.permission.VIBRATE)
        showFrame(text)
        assertTrue(scanner.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner.get()).resultCode)
        assertEquals(text, shadowOf(scanner.get()).resultIntent.getStringExtra("EXTRA_QR_CODE"))
        assertTrue(shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating)
    }

    @Test
    fun onlyACodeInTheRunningPreviewFinishesAndBackCancels() {
        showFrame(null)
        assertFalse(scanner.get().isFinishing)
        scanner.pause()
        showFrame(text)
        assertFalse(scanner.get().isFinishing)

        scanner.get().onBackPressed()
        assertTrue(scanner.get().isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner.get()).resultCode)
    }
}
