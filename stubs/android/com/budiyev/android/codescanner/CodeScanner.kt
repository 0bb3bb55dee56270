/*
 * Stand-in for the code-scanner library (com.budiyev.android:code-scanner), which no registry here
 * serves: only what the app calls. There is no camera; the frames that CodeScannerView is handed
 * while the preview runs are decoded with ZXing, and each code found goes to decodeCallback.
 */
package com.budiyev.android.codescanner

import android.content.Context
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

class CodeScanner(context: Context, view: CodeScannerView) {

    /** Which camera would be opened; the stand-in has none. */
    var camera = CAMERA_BACK
    var formats: List<BarcodeFormat> = ALL_FORMATS
    var isAutoFocusEnabled = true
    var autoFocusMode = AutoFocusMode.SAFE
    var scanMode = ScanMode.SINGLE
    var isFlashEnabled = false
    var decodeCallback: DecodeCallback? = null

    private var previewActive = false

    init {
        view.scanner = this
    }

    fun startPreview() {
        previewActive = true
    }

    fun releaseResources() {
        previewActive = false
    }

    internal fun decode(luminance: ByteArray, width: Int, height: Int) {
        if (!previewActive) return
        val reader = MultiFormatReader()
        reader.setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to formats))
        val source = PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)
        try {
            val result = reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
            // SINGLE stops the preview at the first code, until startPreview is called again.
            if (scanMode == ScanMode.SINGLE) previewActive = false
            decodeCallback?.onDecoded(result)
        } catch (e: NotFoundException) {
            // No code in this frame: the preview goes on.
        }
    }

    companion object {
        const val CAMERA_BACK = -1
        val ALL_FORMATS: List<BarcodeFormat> = BarcodeFormat.values().toList()
    }
}
