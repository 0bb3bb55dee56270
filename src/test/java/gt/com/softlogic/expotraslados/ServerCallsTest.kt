package gt.com.softlogic.expotraslados

import android.Manifest
import gt.com.softlogic.expotraslados.activities.LoginActivity
import gt.com.softlogic.expotraslados.activities.QRScannerActivity
import gt.com.softlogic.expotraslados.apis.MyAPI
import gt.com.softlogic.expotraslados.apis.RetrofitClientInstance
import gt.com.softlogic.expotraslados.fragments.DocumentFragment
import gt.com.softlogic.expotraslados.global.getValue
import gt.com.softlogic.expotraslados.global.putValue
import gt.com.softlogic.expotraslados.models.AuthModel
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ServerCallsTest : AppTest() {

    private fun transferred() = RetrofitClientInstance.retrofitInstance.create(MyAPI::class.java).transferred("79").execute()

    private fun assertAppHeaders(sent: Request, authorization: String?) {
        assertEquals("android", sent.header("Platform"))
        assertEquals("3", sent.header("Version"))
        assertEquals("application/json", sent.header("Accept"))
        assertEquals(authorization, sent.header("Authorization"))
    }

    @Test
    fun everyCallCarriesTheAppHeadersAndTheStoredToken() {
        assertAppHeaders(transferred().raw().request, null)
        val user = signIn()
        val response = transferred()
        assertEquals(200, response.code())
        assertAppHeaders(response.raw().request, "Bearer " + user.access_token)
    }

    @Test
    fun unauthorizedCallSignsOutAndStillReachesTheScreen() {
        putValue("MyUser", AuthModel().apply { access_token = "not-issued" })
        putValue("MyEmail", "driver@example.com")
        grant(Manifest.permission.CAMERA)
        val main = openMain()
        scan(main, page<DocumentFragment>(main), """{"id":"78","contenedor":"MSCU7654321"}""")
        waitFor { latestDialog() != null }
        assertEquals("Unauthenticated.", dialogMessage())
        assertNull(getValue("MyUser"))
        assertNull(getValue("MyEmail"))
        val started = startedScreens().map { it.component!!.className }
        assertEquals(listOf(QRScannerActivity::class.java.name, LoginActivity::class.java.name), started)
    }
}
