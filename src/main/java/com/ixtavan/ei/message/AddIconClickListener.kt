/*
 * On each tap the listener builds a popup menu anchored to the tapped view. Creating a team opens
 * the contact picker with an empty list of existing members. Scanning opens the scanner with
 * MessageTabFragment's request code, so that its result can be matched.
 */
package com.ixtavan.ei.message

import android.view.View
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter

/**
 * The message tab's "+": a menu to start a team chat (pick its members) or to scan a code.
 */
class AddIconClickListener(private val fragment: Fragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // A fragment that is no longer attached has no activity, so no menu is shown.
        val activity = fragment.activity ?: return
        val menu = PopupMenu(activity, v)
        menu.menu.add(0, MENU_CREATE_TEAM, 0, R.string.message_create_team)
        menu.menu.add(0, MENU_SCAN, 1, R.string.message_scan)
        menu.setOnMenuItemClickListener {
            when (it.itemId) {
                MENU_CREATE_TEAM -> ARouter.getInstance().build("/contact/select/component")
                    .withString("from", "/app/main")
                    .withStringArrayList("hasExistTeamAccount", ArrayList())
                    .navigation(activity)
                MENU_SCAN -> ARouter.getInstance().build("/zxing/main")
                    .navigation(activity, MessageTabFragment.requestCodeForScan)
            }
            // Returning true marks the item click as handled.
            true
        }
        menu.show()
    }

    companion object {
        const val MENU_CREATE_TEAM = 1
        const val MENU_SCAN = 2
    }
}
