/*
 * Lets a user scan a document's QR code, check the container, licence and plate fields, and submit
 * them as a transfer. A scan first passes a camera-permission check, then launches the scanner
 * with request code 2001. The result returns through onActivityResult, which stores the parsed
 * Document in mDocument and prefills the container field. sendTask needs that document and posts
 * the three field texts under its id. On success it clears the document and the form, so each
 * transfer needs a new scan.
 */
package gt.com.softlogic.expotraslados.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.app.ActivityCompat

import com.rey.material.widget.Button

import gt.com.softlogic.expotraslados.R
import gt.com.softlogic.expotraslados.activities.QRScannerActivity
import gt.com.softlogic.expotraslados.apis.MyAPI
import gt.com.softlogic.expotraslados.apis.RetrofitClientInstance
import gt.com.softlogic.expotraslados.global.hideProgressDialog
import gt.com.softlogic.expotraslados.global.isInternetConnected
import gt.com.softlogic.expotraslados.global.message
import gt.com.softlogic.expotraslados.global.parseErrorMessageFromErrorBody
import gt.com.softlogic.expotraslados.global.shakeAnimation
import gt.com.softlogic.expotraslados.global.showProgressDialog
import gt.com.softlogic.expotraslados.global.showToast
import gt.com.softlogic.expotraslados.models.Document

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EntryFragment : BaseFragment() {
    /**
     * Set only by a successful scan and cleared by a rejected scan or a successful send; sendTask
     * refuses to send while it is null.
     */
    private var mDocument: Document? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_entry, container, false)
        commonInit()

        return mRootView
    }

    override fun initView() {
        mRootView.findViewById<AppCompatImageButton>(R.id.btnQRCode).setOnClickListener {
            openQRScanner()
        }

        mRootView.findViewById<Button>(R.id.btnSend).setOnClickListener {
            sendTask()
        }
    }

    private fun openQRScanner() {
        if (checkCameraPermission()) {
            val intent = Intent(mContext, QRScannerActivity::class.java)
            // 2001 must match the check in onActivityResult, otherwise the scanned code is
            // ignored.
            startActivityForResult(intent, 2001)
        }
    }

    /**
     * Returns true at once below Android M, where the camera permission is granted at install
     * time. Otherwise, if the permission is missing, it starts a request with code 1002 and
     * returns false. onRequestPermissionsResult then reopens the scanner once the user grants it.
     */
    private fun checkCameraPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 1002)
                return false
            }
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 2001 && resultCode == Activity.RESULT_OK && data != null) {
            val code = data.getStringExtra("EXTRA_QR_CODE")
            code?.let {
                try {
                    // If Document rejects the scanned text, the previous document is dropped, so a
                    // send asks for a fresh scan.
                    mDocument = Document(it)
                    // Only the container is prefilled; the user can still edit it, and sendTask
                    // sends the field's text rather than mDocument.container.
                    mRootView.findViewById<EditText>(R.id.editContainer).setText(mDocument?.container)
                } catch (e: Exception) {
                    mDocument = null
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            1002 -> {
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // every entry is granted: [0] gives 0 and opens the scanner, while [-1] gives -1.
                // The emptiness check matters because an interrupted request returns an empty
                // array, which also folds to 0.
                val sum = grantResults.fold(0) { acc, i -> acc + i }
                if (grantResults.isNotEmpty() && sum == PackageManager.PERMISSION_GRANTED) {
                    openQRScanner()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun sendTask() {
        // Without a scanned document the scanner button shakes to prompt a scan and nothing is
        // sent.
        if (mDocument == null) {
            val button: AppCompatImageButton = mRootView.findViewById(R.id.btnQRCode)
            shakeAnimation(button)

            return
        }

        if (!isInternetConnected(mContext)) {
            showToast(mContext, getString(R.string.no_internet))

            return
        }

        val licence = mRootView.findViewById<EditText>(R.id.editLicense).text.toString()
        val plate = mRootView.findViewById<EditText>(R.id.editPlate).text.toString()
        val container = mRootView.findViewById<EditText>(R.id.editContainer).text.toString()

        // Shown only after both checks pass, so an early return leaves no dialog open; both
        // callbacks hide it.
        showProgressDialog(mContext)

        val params = hashMapOf<String, Any>()
        params["licencia"] = licence
        params["placa"] = plate
        params["contenedor"] = container

        val api = RetrofitClientInstance.retrofitInstance.create(MyAPI::class.java)
        api.transfer(
            mDocument?.id ?: "",
            params
        ).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>?) {
                hideProgressDialog(mContext)
                if (response?.isSuccessful == true) {
                    // Dropping the document makes the next send require a fresh scan.
                    mDocument = null

                    mRootView.findViewById<EditText>(R.id.editLicense).text.clear()
                    mRootView.findViewById<EditText>(R.id.editPlate).text.clear()
                    mRootView.findViewById<EditText>(R.id.editContainer).text.clear()
                    mRootView.findViewById<EditText>(R.id.editLicense).requestFocus()

                    message(mContext, getString(R.string.send_success), "Success")
                } else if (response?.errorBody() != null) {
                    message(mContext, parseErrorMessageFromErrorBody(response.errorBody()!!.string()))
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable?) {
                hideProgressDialog(mContext)
                // Falls back to a generic text when the throwable is null or has no message.
                message(mContext, t?.localizedMessage ?: getString(R.string.unexpected_server_error))
            }

        })
    }
}
