/*
 * Opens an interactive room from parameters it receives either at launch or after recreation, and
 * hands them to the InteractiveView. On a fresh start the values come from the intent extras.
 * After recreation they come from the saved bundle, under the same keys that both
 * onSaveInstanceState overrides write. The view also receives permission results and is destroyed
 * together with the activity.
 */
package com.baijiahulian.live.ui.interactive

import android.os.Bundle
import android.os.PersistableBundle

import com.baijiahulian.live.ui.IdRes
import com.baijiahulian.live.ui.LayoutIds
import com.baijiahulian.live.ui.LiveSDKWithUI.LPRoomParam
import com.baijiahulian.live.ui.LiveSDKWithUI.LiveRoomUserModel
import com.baijiahulian.live.ui.interactive.interactiveview.InteractiveView

class InteractiveActivity : InteractiveBaseActivity() {

    private var userName: String? = null
    private var sign: String? = null
    private var roomTitle: String? = null
    private var roomId: Long? = null
    private var user: LiveRoomUserModel? = null
    private var roomParam: LPRoomParam? = null
    private lateinit var interactiveView: InteractiveView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityInteractive)
        interactiveView = findViewById(IdRes.activityInteractiveView)
        // A null bundle means a fresh launch. Otherwise the activity is being recreated and reads
        // back what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            // A missing extra yields -1 rather than null, so the later roomId!! does not throw in
            // that case.
            roomId = intent.getLongExtra("roomId", -1)
            sign = intent.getStringExtra("sign")
            userName = intent.getStringExtra("name")
            // The cast targets a non-null type, so a missing extra throws here.
            user = intent.getSerializableExtra("user") as LiveRoomUserModel
            roomParam = intent.getSerializableExtra("room_param") as LPRoomParam
        } else {
            userName = savedInstanceState.getString("name")
            roomId = savedInstanceState.getLong("roomId", -1)
            sign = savedInstanceState.getString("sign")
            user = savedInstanceState.getSerializable("user") as LiveRoomUserModel
            roomParam = savedInstanceState.getSerializable("room_param") as LPRoomParam
        }
        roomTitle = roomParam?.roomTitle
        // Throws if sign is missing, because the other three values are already non-null by this
        // point.
        interactiveView.initRoom(roomId!!, sign!!, user!!, roomParam!!)
    }


    override fun onDestroy() {
        super.onDestroy()
        interactiveView.destroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty results array is not forwarded to the view.
        if (grantResults.size == 0) {
            return
        }
        interactiveView.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        outState.apply {
            putString("name", userName)
            // roomId was set in onCreate, so it is non-null here.
            putLong("roomId", roomId!!)
            putString("sign", sign)
            putSerializable("user", user)
            putSerializable("room_param", roomParam)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putString("name", userName)
            putLong("roomId", roomId!!)
            putString("sign", sign)
            putSerializable("user", user)
            putSerializable("room_param", roomParam)
        }
    }
}
