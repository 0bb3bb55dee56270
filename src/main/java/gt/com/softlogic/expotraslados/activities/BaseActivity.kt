/*
 * Base for the app's activities: subclasses fill in initView and activityFinish, and every back
 * press is routed to activityFinish without calling super, so an activity that keeps the empty
 * default ignores back presses.
 */
package gt.com.softlogic.expotraslados.activities

import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.kaopiz.kprogresshud.KProgressHUD

open class BaseActivity : AppCompatActivity() {

    var mKProgressHUD: KProgressHUD? = null

    open fun initView() {
    }

    open fun activityFinish() {
    }

    open fun setFullScreen() {
        window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val decorView = it.decorView
            // Lets content lay out behind the status bar, which is then made transparent.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            it.statusBarColor = Color.TRANSPARENT
        }
    }

    override fun onBackPressed() {
        activityFinish()
    }
}
