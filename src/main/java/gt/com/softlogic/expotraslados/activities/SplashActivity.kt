package gt.com.softlogic.expotraslados.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.core.app.ActivityCompat

import gt.com.softlogic.expotraslados.R
import gt.com.softlogic.expotraslados.global.gotoActivityClear
import gt.com.softlogic.expotraslados.global.getValue
import gt.com.softlogic.expotraslados.global.showToast

/**
 * Entry screen: makes sure the network permissions have been asked about, then routes by whether a
 * user is stored.
 */
class SplashActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setFullScreen()

        setContentView(R.layout.activity_splash)

        initView()
    }

    override fun initView() {
        //When permissions are not granted, they are requested by this method and the flow continues in onRequestPermissionsResult
        if(!checkPermissions())
            return

        //If control has reached here, permissions are Ok (e.g. Android is below 6 or all permissions are granted)
        //Lets Call our next activity
        gotoNextActivity()
    }

    private fun gotoNextActivity(){
        // Any stored value under "MyUser" counts as signed in. Only null leads to the login
        // screen.
        val user = getValue("MyUser")

        if(user == null)
            gotoActivityClear(this, LoginActivity::class.java)
        else
            gotoActivityClear(this, MainActivity::class.java)
    }

    /**
     * Check Some special permissions for Android >= 6
     */
    private fun checkPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Runtime permissions are only needed on Android 6 and Above
            // Both permissions are requested together under code 1001, which
            // onRequestPermissionsResult must match.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE),
                    1001
                )
                return false //as we have requested permissions, the flow continues when the user answers the request
            }
        }

        //If control has reached here, it means permssions are OK or
        //question for permssion was not asked; the caller goes on to the next activity
        return true
    }

    override fun activityFinish() {
        finish()
    }


    /**
     * Called when the user answers the permission request
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // Codes other than 1001 belong to other requests and are handed to the superclass.
        when (requestCode) {
            1001 -> {
                var permissionDeniedCounter = 0 //sum of all grant results, zero only when every permission is granted
                for (grantResult in grantResults) {
                    permissionDeniedCounter += grantResult
                }
                // An empty result array means the request was interrupted without an answer, so it
                // is treated as a denial.
                if (grantResults.size == 0 || permissionDeniedCounter != PackageManager.PERMISSION_GRANTED) {
                    showToast(this, getString(R.string.not_allowed_all_permissions))
                }

                //Whether or not all requested permissions were granted,
                //we just call our next activity
                gotoNextActivity()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
