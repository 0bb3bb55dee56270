package gt.com.softlogic.expotraslados

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import gt.com.softlogic.expotraslados.activities.LoginActivity
import gt.com.softlogic.expotraslados.fragments.ProfileFragment
import gt.com.softlogic.expotraslados.global.getValue
import gt.com.softlogic.expotraslados.global.putValue
import gt.com.softlogic.expotraslados.models.AuthModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileFragmentTest : AppTest() {

    private fun confirmLogout(button: Int) {
        putValue("MyUser", AuthModel())
        putValue("MyEmail", "driver@example.com")
        val profile = page<ProfileFragment>(openMain()).requireView()
        assertEquals("driver@example.com", profile.findViewById<TextView>(R.id.txtUserName).text.toString())
        profile.findViewById<View>(R.id.btnLogout).performClick()
        assertEquals(app.getString(R.string.logout_confirm), dialogMessage())
        startedScreens()
        latestDialog()!!.getButton(button).performClick()
        waitFor { true }
    }

    @Test
    fun confirmedLogoutForgetsTheUserAndOpensLogin() {
        confirmLogout(AlertDialog.BUTTON_POSITIVE)
        assertNull(getValue("MyUser"))
        assertNull(getValue("MyEmail"))
        val login = startedScreens().single()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @Test
    fun cancelledLogoutKeepsTheSession() {
        confirmLogout(AlertDialog.BUTTON_NEGATIVE)
        assertNotNull(getValue("MyUser"))
        assertEquals("driver@example.com", getValue("MyEmail"))
        assertTrue(startedScreens().isEmpty())
    }
}
