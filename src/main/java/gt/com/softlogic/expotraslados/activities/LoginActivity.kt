/*
 * Validates the email and password fields, then sends a password-grant login request and stores
 * the result. The flow is loginTask → field checks → Retrofit call → onResponse or onFailure, with
 * a progress dialog shown before the call and hidden first in each callback. On success the auth
 * data and email are saved under the same keys App.logout deletes, and the login screen is
 * replaced by MainActivity. Any failed response or network error ends in a message dialog.
 */
package gt.com.softlogic.expotraslados.activities

import android.os.Bundle
import android.util.Patterns
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import com.rey.material.widget.Button
import gt.com.softlogic.expotraslados.R
import gt.com.softlogic.expotraslados.apis.MyAPI
import gt.com.softlogic.expotraslados.apis.RetrofitClientInstance
import gt.com.softlogic.expotraslados.global.gotoActivityClear
import gt.com.softlogic.expotraslados.global.hideKeyboard
import gt.com.softlogic.expotraslados.global.hideProgressDialog
import gt.com.softlogic.expotraslados.global.isInternetConnected
import gt.com.softlogic.expotraslados.global.message
import gt.com.softlogic.expotraslados.global.parseErrorMessageFromErrorBody
import gt.com.softlogic.expotraslados.global.putValue
import gt.com.softlogic.expotraslados.global.shakeAnimation
import gt.com.softlogic.expotraslados.global.showKeyboard
import gt.com.softlogic.expotraslados.global.showProgressDialog
import gt.com.softlogic.expotraslados.global.showToast
import gt.com.softlogic.expotraslados.models.AuthModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setFullScreen()
        setContentView(R.layout.activity_login)

        initView()
    }

    override fun initView() {
        val txtVersion = findViewById<TextView>(R.id.txtVersion)
        txtVersion.text = "ver. 1.1.0"

        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            loginTask()
        }

        // Pressing Done on the password keyboard runs the same login as the button; returning true
        // consumes that action, while any other action returns false and keeps its default
        // handling.
        findViewById<EditText>(R.id.editPassword).setOnEditorActionListener(OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginTask()
                return@OnEditorActionListener true
            }
            false
        })
    }

    override fun activityFinish() {
        finish()
    }

    private fun loginTask() {
        // Connectivity is checked before the fields are read, so being offline shows only the
        // toast and no field errors.
        if (!isInternetConnected(this)) {
            showToast(this, getString(R.string.no_internet))
            return
        }

        val strEmail = findViewById<EditText>(R.id.editEmail).text.toString()
        val strPassword = findViewById<EditText>(R.id.editPassword).text.toString()

        // Checks run in order and stop at the first failure, so only one field is flagged per
        // attempt. For example, an empty email and an empty password flag only the email. Text of
        // only spaces passes the empty check but fails the format check once trimmed.
        when {
            strEmail.isEmpty() -> {
                val editEmail = findViewById<EditText>(R.id.editEmail)
                editEmail.error = getString(R.string.email_required)
                shakeAnimation(editEmail)
                showKeyboard(editEmail)
                return
            }

            // The format is checked on the trimmed text, and the trimmed value is what gets sent
            // as username and stored.
            !Patterns.EMAIL_ADDRESS.matcher(strEmail.trim()).matches() -> {
                val editEmail = findViewById<EditText>(R.id.editEmail)
                editEmail.error = getString(R.string.email_is_incorrect)
                shakeAnimation(editEmail)
                showKeyboard(editEmail)
                return
            }

            strPassword.isEmpty() -> {
                val editPassword = findViewById<EditText>(R.id.editPassword)
                editPassword.error = getString(R.string.password_required)
                shakeAnimation(editPassword)
                showKeyboard(editPassword)
                return
            }

            else -> {
                hideKeyboard(findViewById(R.id.btnLogin))
                showProgressDialog(this)
                // Form fields of a password-grant token request; the password is sent as typed,
                // untrimmed.
                val inputs = HashMap<String, Any>()
                inputs["username"] = strEmail.trim()
                inputs["password"] = strPassword
                inputs["grant_type"] = "password"
                inputs["client_id"] = "4"
                inputs["client_secret"] = "YOUR_CLIENT_SECRET"

                RetrofitClientInstance.retrofitInstance.create(MyAPI::class.java)
                    .login(inputs)
                    .enqueue(object : Callback<AuthModel> {
                        override fun onResponse(call: Call<AuthModel>?, response: Response<AuthModel>?) {
                            hideProgressDialog(this@LoginActivity)

                            var isSuccess = false
                            var message = ""
                            // A successful response with a null body leaves isSuccess false, so
                            // the dialog below is shown with the empty message.
                            if (response != null && response.isSuccessful) {
                                response.body()?.let { authData ->
                                    putValue("MyUser", authData)
                                    putValue("MyEmail", strEmail.trim())
                                    showToast(this@LoginActivity, getString(R.string.login_success))
                                    gotoActivityClear(this@LoginActivity, MainActivity::class.java)
                                    isSuccess = true
                                }
                            } else {
                                // Non-success codes take their message from the error body; with
                                // no error body the dialog gets the empty message.
                                response?.errorBody()?.let { errBody->
                                    message = parseErrorMessageFromErrorBody(errBody.string())
                                }
                            }

                            if (!isSuccess) {
                                message(this@LoginActivity, message)
                            }
                        }

                        // Reached when no HTTP response arrives; a throwable with no localized
                        // message falls back to the generic server-error string.
                        override fun onFailure(call: Call<AuthModel>?, t: Throwable?) {
                            hideProgressDialog(this@LoginActivity)
                            message(this@LoginActivity, t?.localizedMessage ?: getString(R.string.unexpected_server_error))
                        }
                    })
            }
        }
    }
}
