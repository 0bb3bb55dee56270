package gt.com.softlogic.expotraslados

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: Robolectric is the app's host here. Launches the app as the launcher does, answers
 * the permission request as a user allowing it, and prints the screen that opens and its text.
 * Run with `mvn test -Dtest=Launch`; it is no test and makes no assertion.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val splash = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        shadowOf(splash).lastRequestedPermission?.let {
            shadowOf(app).grantPermissions(*it.requestedPermissions)
            splash.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size))
        }
        val screen = open(shadowOf(app).nextStartedActivity)
        println("Opened ${screen.javaClass.simpleName}, showing:")
        show(screen.window.decorView)
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    private fun show(view: View) {
        if (view is TextView && view.isShown) println("  ${view.javaClass.simpleName}: ${view.text.ifEmpty { view.hint ?: "" }}")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
