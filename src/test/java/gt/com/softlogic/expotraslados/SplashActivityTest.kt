package gt.com.softlogic.expotraslados

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import gt.com.softlogic.expotraslados.activities.LoginActivity
import gt.com.softlogic.expotraslados.activities.MainActivity
import gt.com.softlogic.expotraslados.activities.SplashActivity
import gt.com.softlogic.expotraslados.global.putValue
import gt.com.softlogic.expotraslados.models.AuthModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SplashActivityTest : AppTest() {

    private val network = arrayOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)

    private fun onlyScreenStarted(): String {
        val started = startedScreens()
        assertEquals(1, started.size)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, started[0].flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        return started[0].component!!.className
    }

    @Test
    fun grantedLaunchOpensOneScreenByStoredUser() {
        grant(*network)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(LoginActivity::class.java.name, onlyScreenStarted())

        putValue("MyUser", AuthModel())
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(MainActivity::class.java.name, onlyScreenStarted())
    }

    @Test
    fun answeredRequestOpensOneScreenEitherWay() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(network.toList(), request.requestedPermissions.toList())
        startedScreens()

        val denied = IntArray(2) { PackageManager.PERMISSION_DENIED }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        assertEquals(app.getString(R.string.not_allowed_all_permissions), ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, onlyScreenStarted())

        ShadowToast.reset()
        val granted = IntArray(2) { PackageManager.PERMISSION_GRANTED }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, onlyScreenStarted())
    }
}
