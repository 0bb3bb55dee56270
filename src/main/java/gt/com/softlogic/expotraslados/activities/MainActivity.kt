/*
 * Hosts three pages in a ViewPager2 driven by a custom bottom menu. Swipes and menu taps both go
 * through selectPage, which moves the pager and repaints the menu tint and the top title. A layout
 * listener hides the bottom bar while the soft keyboard is open. Back presses go through
 * activityFinish, which exits only on a second press within the time window.
 */
package gt.com.softlogic.expotraslados.activities

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import gt.com.softlogic.expotraslados.R
import gt.com.softlogic.expotraslados.fragments.DocumentFragment
import gt.com.softlogic.expotraslados.fragments.EntryFragment
import gt.com.softlogic.expotraslados.fragments.ProfileFragment
import gt.com.softlogic.expotraslados.global.showToast

class MainActivity : BaseActivity() {

    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press always falls
     * outside the window and shows the toast.
     */
    private var mPrevBackPressed: Long = 0
    /**
     * Window, in milliseconds, within which a second back press exits.
     */
    private val BACK_PRESS_TIME_INTERVAL = 3000
    /**
     * Created at construction with the support fragment manager and, through the inner class, this
     * activity's lifecycle.
     */
    private val myAdapter = MyAdapter(supportFragmentManager)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        initView()
    }

    override fun initView() {
        // A limit of 2 with three pages keeps every page alive, whichever one is shown.
        findViewById<ViewPager2>(R.id.viewPager2).offscreenPageLimit = 2
        findViewById<ViewPager2>(R.id.viewPager2).adapter = myAdapter
        // Swipes reach selectPage through this callback. Menu taps call selectPage directly, and
        // its setCurrentItem can report the page here again, which repaints the same state.
        findViewById<ViewPager2>(R.id.viewPager2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selectPage(position)
            }
        })

        findViewById<LinearLayout>(R.id.layoutBottomMenu1).setOnClickListener {
            selectPage(0)
        }

        findViewById<LinearLayout>(R.id.layoutBottomMenu2).setOnClickListener {
            selectPage(1)
        }

        findViewById<LinearLayout>(R.id.layoutBottomMenu3).setOnClickListener {
            selectPage(2)
        }

        findViewById<LinearLayout>(R.id.layoutRoot).viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Example: root view height 2000 px. If r.bottom is 1200, keypadHeight 800 is
                    // over 300 (15%), so the bar is hidden. If r.bottom is 1900, as with only a
                    // navigation bar, 100 is under 300 and the bar shows.
                    val r = Rect()
                    findViewById<LinearLayout>(R.id.layoutRoot).getWindowVisibleDisplayFrame(r)
                    val screenHeight = findViewById<LinearLayout>(R.id.layoutRoot).rootView.height

                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    val keypadHeight = screenHeight - r.bottom

                    if (keypadHeight > screenHeight * 0.15) {
                        // keyboard is opened
                        findViewById<LinearLayout>(R.id.layoutBottomBar).visibility = View.GONE
                    }
                    else {
                        // keyboard is closed
                        findViewById<LinearLayout>(R.id.layoutBottomBar).visibility = View.VISIBLE
                    }
                }
            })
    }

    /**
     * Resets all three menu items to the normal color, then highlights the chosen one. A position
     * outside 0–2 leaves all three normal and the title unchanged.
     */
    private fun selectPage(current : Int) {
        findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(current, true)

        findViewById<ImageView>(R.id.imgBottomMenu1).imageTintList = ContextCompat.getColorStateList(this, R.color.bottom_menu_normal_color)
        findViewById<TextView>(R.id.txtBottomMenu1).setTextColor(ContextCompat.getColor(this, R.color.bottom_menu_normal_color))
        findViewById<ImageView>(R.id.imgBottomMenu2).imageTintList = ContextCompat.getColorStateList(this, R.color.bottom_menu_normal_color)
        findViewById<TextView>(R.id.txtBottomMenu2).setTextColor(ContextCompat.getColor(this, R.color.bottom_menu_normal_color))
        findViewById<ImageView>(R.id.imgBottomMenu3).imageTintList = ContextCompat.getColorStateList(this, R.color.bottom_menu_normal_color)
        findViewById<TextView>(R.id.txtBottomMenu3).setTextColor(ContextCompat.getColor(this, R.color.bottom_menu_normal_color))

        when (current) {
            0 -> {
                findViewById<ImageView>(R.id.imgBottomMenu1).imageTintList = ContextCompat.getColorStateList(this, R.color.bottom_menu_selected_color)
                findViewById<TextView>(R.id.txtBottomMenu1).setTextColor(ContextCompat.getColor(this, R.color.bottom_menu_selected_color))
                findViewById<TextView>(R.id.txtTopTitle).text = getString(R.string.bottom_menu_1)
            }

            1 -> {
                findViewById<ImageView>(R.id.imgBottomMenu2).imageTintList = ContextCompat.getColorStateList(this, R.color.bottom_menu_selected_color)
                findViewById<TextView>(R.id.txtBottomMenu2).setTextColor(ContextCompat.getColor(this, R.color.bottom_menu_selected_color))
                findViewById<TextView>(R.id.txtTopTitle).text = getString(R.string.bottom_menu_2)
            }

            2 -> {
                findViewById<ImageView>(R.id.imgBottomMenu3).imageTintList = ContextCompat.getColorStateList(this, R.color.bottom_menu_selected_color)
                findViewById<TextView>(R.id.txtBottomMenu3).setTextColor(ContextCompat.getColor(this, R.color.bottom_menu_selected_color))
                findViewById<TextView>(R.id.txtTopTitle).text = getString(R.string.bottom_menu_3)
            }
        }
    }

    /**
     * Example: a press at 10000 ms shows the toast and stores 10000. A press at 12000 (2000 <
     * 3000) finishes. A press at 14000 instead (4000 ≥ 3000) shows the toast again and restarts
     * the window.
     */
    override fun activityFinish() {
        if (System.currentTimeMillis() - mPrevBackPressed < BACK_PRESS_TIME_INTERVAL) {
            finish()
        } else {
            showToast(this, getString(R.string.press_again_to_exit))
            mPrevBackPressed = System.currentTimeMillis()
        }
    }

    /**
     * Position 0 and any unlisted position give EntryFragment. A new fragment is built on each
     * call, and the state adapter keeps and restores its state.
     */
    private inner class MyAdapter(fm : FragmentManager) : FragmentStateAdapter(fm, lifecycle) {
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                1 -> {
                    DocumentFragment()
                }

                2 -> {
                    ProfileFragment()
                }

                else -> {
                    EntryFragment()
                }
            }
        }

        override fun getItemCount(): Int {
            return 3
        }
    }
}
