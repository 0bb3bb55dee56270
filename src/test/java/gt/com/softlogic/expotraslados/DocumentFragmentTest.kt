package gt.com.softlogic.expotraslados

import android.Manifest
import gt.com.softlogic.expotraslados.fragments.DocumentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DocumentFragmentTest : AppTest() {

    @Before
    fun signInWithCamera() {
        signIn()
        grant(Manifest.permission.CAMERA)
    }

    @Test
    fun scannedRequestIsMarkedTransferred() {
        val main = openMain()
        scan(main, page<DocumentFragment>(main), """{"id":"78","contenedor":"MSCU7654321"}""")
        waitFor { latestDialog() != null }
        assertEquals("Transfer request 78 marked as transferred.", dialogMessage())
        assertEquals("Success", shadowOf(latestDialog()).title)
    }

    @Test
    fun textThatIsNotJsonSendsNothing() {
        val main = openMain()
        scan(main, page<DocumentFragment>(main), "TCLU1234567")
        assertNull(main.mKProgressHUD)
        assertNull(latestDialog())
    }

    @Test
    fun failedCallShowsItsText() {
        val main = openMain()
        scan(main, page<DocumentFragment>(main), """{"id":"..","contenedor":"MSCU7654321"}""")
        waitFor { latestDialog() != null }
        assertTrue(dialogMessage()!!.startsWith("@Path parameters shouldn't perform path traversal"))
    }
}
