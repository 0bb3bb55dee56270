package gt.com.softlogic.expotraslados.global

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.kaopiz.kprogresshud.KProgressHUD

import gt.com.softlogic.expotraslados.App
import gt.com.softlogic.expotraslados.R
import gt.com.softlogic.expotraslados.activities.BaseActivity

import io.paperdb.Paper

import org.json.JSONException
import org.json.JSONObject

/**
 * Opens the screen as the start of a new task, clearing the old one.
 */
fun gotoActivityClear(context: Context, activityClass: Class<*>) {
    val intent = Intent(context, activityClass)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    context.startActivity(intent)
}

fun putValue(key: String, value: Any) {
    Paper.book().write(key, value)
}

/**
 * Null for a key never stored.
 */
fun getValue(key: String): Any? {
    return Paper.book().read<Any>(key)
}

fun getBaseURL(): String {
    return App.instance.getString(R.string.base_url)
}

@Suppress("DEPRECATION")
fun isInternetConnected(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

fun showToast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

fun message(context: Context, text: String, title: String? = null) {
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(text)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}

/**
 * onConfirm runs only for the positive button; cancelling just closes the dialog.
 */
fun Context.showConfirmDialog(text: String, onConfirm: DialogInterface.OnClickListener) {
    AlertDialog.Builder(this)
        .setMessage(text)
        .setPositiveButton(android.R.string.ok, onConfirm)
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

fun showProgressDialog(activity: BaseActivity) {
    activity.mKProgressHUD = KProgressHUD.create(activity).show()
}

fun hideProgressDialog(activity: BaseActivity) {
    activity.mKProgressHUD?.dismiss()
    activity.mKProgressHUD = null
}

fun shakeAnimation(view: View) {
    val shake = TranslateAnimation(0f, 10f, 0f, 0f)
    shake.duration = 500
    shake.interpolator = CycleInterpolator(5f)
    view.startAnimation(shake)
}

fun showKeyboard(view: View) {
    view.requestFocus()
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

fun hideKeyboard(view: View) {
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * The server puts its reason under "message"; a body without one gives the generic text.
 */
fun parseErrorMessageFromErrorBody(body: String): String {
    return try {
        JSONObject(body).getString("message")
    } catch (e: JSONException) {
        App.instance.getString(R.string.unexpected_server_error)
    }
}
