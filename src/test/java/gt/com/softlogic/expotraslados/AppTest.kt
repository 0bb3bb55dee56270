package gt.com.softlogic.expotraslados

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import gt.com.softlogic.expotraslados.activities.MainActivity
import gt.com.softlogic.expotraslados.activities.QRScannerActivity
import gt.com.softlogic.expotraslados.apis.MyAPI
import gt.com.softlogic.expotraslados.apis.RetrofitClientInstance
import gt.com.softlogic.expotraslados.global.putValue
import gt.com.softlogic.expotraslados.models.AuthModel
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The app under Robolectric, talking to the server stand-in that the build starts at the
 * app's base_url.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun forgetStoredValues() {
        Paper.book().destroy()
    }

    /** Runs the main looper until [done] holds, while a call goes to the server and back. */
    fun waitFor(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /** Signs in through the app's own API, as LoginActivity stores it. */
    fun signIn(): AuthModel {
        val params = hashMapOf<String, Any>("username" to "driver@example.com", "password" to "secret123",
            "grant_type" to "password", "client_id" to "4", "client_secret" to "YOUR_CLIENT_SECRET")
        val user = RetrofitClientInstance.retrofitInstance.create(MyAPI::class.java).login(params).execute().body()!!
        putValue("MyUser", user)
        putValue("MyEmail", "driver@example.com")
        return user
    }

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    fun dialogMessage(): String? = latestDialog()?.let { shadowOf(it).message?.toString() }

    /** The screens of this app started since the last call, oldest first. */
    fun startedScreens(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }
        .toList().reversed().filter { it.component?.packageName == app.packageName }

    fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    inline fun <reified T : Fragment> page(main: MainActivity): T =
        main.supportFragmentManager.fragments.filterIsInstance<T>().single()

    /** Taps the page's QR button and answers with what QRScannerActivity returns for [text]. */
    fun scan(main: MainActivity, page: Fragment, text: String) {
        page.requireView().findViewById<View>(R.id.btnQRCode).performClick()
        returnScan(main, text)
    }

    fun returnScan(main: MainActivity, text: String) {
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(QRScannerActivity::class.java.name, started.intent.component!!.className)
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("EXTRA_QR_CODE", text))
    }
}
