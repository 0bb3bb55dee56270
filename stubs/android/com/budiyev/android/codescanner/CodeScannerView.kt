/*
 * Stand-in for the code-scanner library's preview view: the camera's frames are handed to it
 * through onPreviewFrame.
 */
package com.budiyev.android.codescanner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class CodeScannerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    internal var scanner: CodeScanner? = null

    /** A greyscale frame from the camera, one luminance byte a pixel. */
    fun onPreviewFrame(luminance: ByteArray, width: Int, height: Int) {
        scanner?.decode(luminance, width, height)
    }
}
