/*
 * Initializes Paper storage when the process starts and keeps a static handle to the application
 * for code that has no context, such as logout.
 */
package gt.com.softlogic.expotraslados

import android.app.Application
import gt.com.softlogic.expotraslados.activities.LoginActivity
import gt.com.softlogic.expotraslados.global.gotoActivityClear
import io.paperdb.Paper

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Paper.init(this)

    }

    companion object {
        lateinit var instance : App

        fun logout() {
            Paper.book().delete("MyUser")
            Paper.book().delete("MyEmail")
            gotoActivityClear(instance, LoginActivity::class.java)
        }
    }

    /**
     * Runs at construction, before onCreate, so instance is set before anything can call logout.
     */
    init {
        instance = this
    }
}
