/*
 * Stand-in for the KProgressHUD library (com.kaopiz:kprogresshud), which no registry here serves:
 * only what the app calls. A small modal dialog with a spinning progress bar.
 */
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class KProgressHUD private constructor(context: Context) {

    private val dialog = Dialog(context)

    init {
        dialog.setContentView(ProgressBar(context))
        dialog.setCancelable(false)
    }

    fun show(): KProgressHUD {
        dialog.show()
        return this
    }

    fun dismiss() {
        dialog.dismiss()
    }

    companion object {
        fun create(context: Context): KProgressHUD {
            return KProgressHUD(context)
        }
    }
}
