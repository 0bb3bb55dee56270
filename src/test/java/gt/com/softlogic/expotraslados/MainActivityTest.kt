package gt.com.softlogic.expotraslados

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import gt.com.softlogic.expotraslados.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {

    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun assertSelected(page: Int, title: Int) {
        assertEquals(page, main.findViewById<ViewPager2>(R.id.viewPager2).currentItem)
        assertEquals(app.getString(title), main.findViewById<TextView>(R.id.txtTopTitle).text.toString())
        val tabs = listOf(R.id.txtBottomMenu1, R.id.txtBottomMenu2, R.id.txtBottomMenu3)
        tabs.forEachIndexed { index, tab ->
            val color = if (index == page) R.color.bottom_menu_selected_color else R.color.bottom_menu_normal_color
            assertEquals(ContextCompat.getColor(main, color), main.findViewById<TextView>(tab).currentTextColor)
        }
    }

    @Test
    fun tapsAndSwipesSelectThePage() {
        main.findViewById<android.view.View>(R.id.layoutBottomMenu3).performClick()
        waitFor { true }
        assertSelected(2, R.string.bottom_menu_3)

        main.findViewById<ViewPager2>(R.id.viewPager2).currentItem = 1
        waitFor { true }
        assertSelected(1, R.string.bottom_menu_2)
    }

    @Test
    fun secondBackWithinThreeSecondsCloses() {
        main.onBackPressed()
        assertEquals(app.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)

        Thread.sleep(3100)
        main.onBackPressed()
        assertFalse(main.isFinishing)

        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
