package gt.com.softlogic.expotraslados

import android.content.Context
import android.net.ConnectivityManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import gt.com.softlogic.expotraslados.activities.LoginActivity
import gt.com.softlogic.expotraslados.activities.MainActivity
import gt.com.softlogic.expotraslados.global.getValue
import gt.com.softlogic.expotraslados.models.AuthModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : AppTest() {

    private val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    private val editEmail = login.findViewById<EditText>(R.id.editEmail)
    private val editPassword = login.findViewById<EditText>(R.id.editPassword)

    private fun submit(email: String, password: String) {
        editEmail.setText(email)
        editPassword.setText(password)
        login.findViewById<TextView>(R.id.btnLogin).performClick()
    }

    @Test
    fun signInStoresTheUserAndOpensMain() {
        assertEquals("ver. 1.1.0", login.findViewById<TextView>(R.id.txtVersion).text.toString())
        submit("driver@example.com", "secret123")
        val hud = ShadowDialog.getLatestDialog()
        assertTrue(hud.isShowing)

        waitFor { getValue("MyUser") != null }
        assertFalse(hud.isShowing)
        assertTrue((getValue("MyUser") as AuthModel).access_token.isNotEmpty())
        assertEquals("driver@example.com", getValue("MyEmail"))
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, startedScreens().single().component!!.className)
    }

    @Test
    fun emailWithATrailingSpaceSignsInTrimmed() {
        submit("driver@example.com ", "secret123")
        waitFor { getValue("MyUser") != null }
        assertEquals("driver@example.com", getValue("MyEmail"))
    }

    @Test
    fun eachFieldIsCheckedBeforeAnyCall() {
        submit("", "secret123")
        assertEquals(app.getString(R.string.email_required), editEmail.error)
        assertNotNull(editEmail.animation)
        assertTrue(editEmail.hasFocus())

        submit("driver@", "secret123")
        assertEquals(app.getString(R.string.email_is_incorrect), editEmail.error)

        editEmail.setText("driver@example.com")
        editPassword.setText("")
        editPassword.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(app.getString(R.string.password_required), editPassword.error)
        assertNotNull(editPassword.animation)
        assertNull(login.mKProgressHUD)
    }

    @Test
    fun offlineShowsNoInternet() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        submit("driver@example.com", "secret123")
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        assertNull(login.mKProgressHUD)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        submit("driver@example.com", "wrong")
        waitFor { latestDialog() != null }
        assertEquals("The user credentials were incorrect.", dialogMessage())
        assertNull(getValue("MyUser"))
    }
}
