/*
 * Opens a back-camera code scanner that stops at the first decoded code. It vibrates if permitted
 * and returns the code's text to the caller as EXTRA_QR_CODE with RESULT_OK. The scanner is built
 * in initView from onCreate, its preview started in onResume and its resources released in
 * onPause, so camera use follows the activity's visible life.
 */
package gt.com.softlogic.expotraslados.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.app.ActivityCompat
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ScanMode
import gt.com.softlogic.expotraslados.R

class QRScannerActivity : BaseActivity() {

    private var mCodeScanner: CodeScanner? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_qr_scanner)

        initView()
    }

    override fun initView() {
        val scannerView = findViewById<CodeScannerView>(R.id.scanner_view)
        // Set here from onCreate, which runs before onResume and onPause, so the non-null
        // assertions there hold.
        mCodeScanner = CodeScanner(this, scannerView)

        // Parameters
        mCodeScanner!!.camera = CodeScanner.CAMERA_BACK
        mCodeScanner!!.formats = CodeScanner.ALL_FORMATS // list of type BarcodeFormat, ex. listOf(BarcodeFormat.QR_CODE)

        mCodeScanner!!.isAutoFocusEnabled = true // Whether to enable auto focus or not
        mCodeScanner!!.autoFocusMode = AutoFocusMode.SAFE // or CONTINUOUS
        // Scanning stops at the first decoded code, which finishes the activity through
        // onDecoded.
        mCodeScanner!!.scanMode = ScanMode.SINGLE
        mCodeScanner!!.isFlashEnabled = false // Whether to enable flash or not

        mCodeScanner!!.decodeCallback = DecodeCallback {
            // Vibrate on scanned
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // API 26 and up use a 200 ms one-shot effect; older versions use the duration-only
                // overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    v.vibrate(200)
                }
            }

            onDecoded(it.text)
        }
    }

    override fun onResume() {
        super.onResume()
        // A failure to start the camera is printed and swallowed, leaving the activity open
        // without a preview.
        try {
            mCodeScanner!!.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            mCodeScanner!!.releaseResources()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Back finishes without setResult, so the caller gets RESULT_CANCELED and no EXTRA_QR_CODE.
     */
    override fun activityFinish() {
        finish()
    }

    private fun onDecoded(qrCode : String) {
        val intent = Intent()
        intent.putExtra("EXTRA_QR_CODE", qrCode)
        this.setResult(RESULT_OK, intent)
        finish()
    }
}
