package gt.com.softlogic.expotraslados.fragments

import android.view.View

import androidx.fragment.app.Fragment

import gt.com.softlogic.expotraslados.activities.MainActivity

open class BaseFragment: Fragment() {

    lateinit var mContext: MainActivity
    lateinit var mRootView: View

    /**
     * This is the common type initialization of all the fragments
     */
    fun commonInit() {
        //Fetch the mContext
        mContext = activity as MainActivity
        //inits views
        initView()
    }

    /**
     * It is overridden by subclasses
     * for initialization
     */
    open fun initView() {
    }
}
