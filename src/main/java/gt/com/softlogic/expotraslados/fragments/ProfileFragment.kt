/*
 * Shows the email stored under "MyEmail" and a logout button that asks for confirmation before
 * calling App.logout().
 */
package gt.com.softlogic.expotraslados.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.rey.material.widget.Button

import gt.com.softlogic.expotraslados.App
import gt.com.softlogic.expotraslados.R
import gt.com.softlogic.expotraslados.global.getValue
import gt.com.softlogic.expotraslados.global.showConfirmDialog

class ProfileFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_profile, container, false)
        commonInit()

        return mRootView
    }

    override fun initView() {
        // The cast gives null, leaving the text empty, when nothing is stored under that key, and
        // throws if the stored value is not a String.
        mRootView.findViewById<TextView>(R.id.txtUserName).text = getValue("MyEmail") as String?

        mRootView.findViewById<Button>(R.id.btnLogout).setOnClickListener {
            mContext.showConfirmDialog(getString(R.string.logout_confirm)) { _, _ ->
                App.logout()
            }
        }
    }
}
