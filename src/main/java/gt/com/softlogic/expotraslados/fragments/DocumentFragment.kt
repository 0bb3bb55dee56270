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

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.app.ActivityCompat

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
import gt.com.softlogic.expotraslados.models.ResponseModel

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

/**
 * Scans a QR code, builds a Document from it and reports it to the server as transferred.
 */
class DocumentFragment: BaseFragment() {

    private var mDocument: Document? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mRootView = inflater.inflate(R.layout.fragment_document, container, false)

        commonInit()

        return mRootView
    }

    override fun initView() {
        val btnQRCode: AppCompatImageButton = mRootView.findViewById(R.id.btnQRCode)

        btnQRCode.setOnClickListener {
            openQRScanner()
        }
    }

    private fun openQRScanner() {
        //When permission is not granted, it is requested by this method and the scanner opens once granted
        if(!checkCameraPermission())
            return

        val intent = Intent(mContext, QRScannerActivity::class.java)
        // 2001 must match the request code checked in onActivityResult.
        startActivityForResult(intent, 2001)
    }

    /**
     * Check Some special permissions for Android >= 6
     */
    private fun checkCameraPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Runtime permissions are only needed on Android 6 and Above
            if (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED) {
                // The fragment's own requestPermissions is used so the answer is delivered to this
                // fragment's onRequestPermissionsResult with code 1002.
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    1002
                )
                return false //as we have requested the permission, the flow continues when the user answers the request
            }
        }

        //If control has reached here, it means permssions are OK or
        //question for permssion was not asked
        return true
    }

    /**
     * This method calls when another activity finish its tasks and returns its result
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode) {
            2001 -> {
                if(resultCode != Activity.RESULT_OK)
                    return

                data?.let {
                    //Get Result
                    val qrCode = it.getStringExtra("EXTRA_QR_CODE")

                    qrCode?.let {qr ->
                        //Create Document object and request API
                        try {
                            // Document(qr) may throw on content it cannot use. The exception is
                            // only logged, mDocument keeps its previous value and nothing is sent.
                            this.mDocument = Document(qr)
                            //Send Task
                            sendTask()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String?>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            1002 -> {
                var permissionDeniedCounter = 0 //sum of all grant results, zero only when every permission is granted
                for (grantResult in grantResults) {
                    permissionDeniedCounter += grantResult
                }
                // A denial or an interrupted request leaves the scanner closed without a message.
                // The next tap on the button asks again.
                if (!(grantResults.isEmpty() || permissionDeniedCounter != PackageManager.PERMISSION_GRANTED)) {
                    //All Permissions Granted
                    openQRScanner()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun sendTask() {
        mDocument?.let {

            //Check there is internet or not
            if(!isInternetConnected(mContext)) {
                showToast(mContext, getString(R.string.no_internet))
                return
            }

            //Show Progress
            showProgressDialog(mContext)

            val service: MyAPI = RetrofitClientInstance.retrofitInstance.create(
                    MyAPI::class.java
            )
            // A null id is sent as an empty string.
            service.transferred(it.id.orEmpty())
                .enqueue(object : retrofit2.Callback<ResponseModel> {
                    override fun onResponse(
                            call: Call<ResponseModel>?,
                            response: Response<ResponseModel>?
                    ) {
                        // The dialog is hidden first so it closes on every outcome, including
                        // error responses.
                        hideProgressDialog(mContext)

                        if (response != null && response.isSuccessful && response.body() != null) {

                            // The document is cleared only after a successful response. On an
                            // error it stays set.
                            mDocument = null

                            //Fetch our Response Model
                            val responseModel: ResponseModel = response.body()!!

                            //Show Sucess Message
                            message(mContext, responseModel.message, "Success")
                        } else {
                            //Try to parse error
                            val errorBody: ResponseBody? = response?.errorBody()
                            // An unsuccessful response with no error body shows nothing.
                            errorBody?.let {
                                // The error body stream can be read only once, so string() must
                                // not be called on it again.
                                val errorMessage = parseErrorMessageFromErrorBody(errorBody.string())
                                message(mContext, errorMessage)
                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseModel>?, t: Throwable?) {
                        hideProgressDialog(mContext)

                        // Falls back to a generic message when the throwable or its message is
                        // null.
                        val errorMessage = t?.localizedMessage ?: getString(R.string.unexpected_server_error)
                        message(mContext, errorMessage)
                    }

                })

        } ?: run {
            //No document yet, shake the QR button
            val btnQRCode: AppCompatImageButton = mRootView.findViewById(R.id.btnQRCode)
            shakeAnimation(btnQRCode)
        }
    }
}
