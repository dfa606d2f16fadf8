/*
 * Test screen with four buttons. Three of them navigate through ARouter to routes in other
 * modules, one passing a Bundle and one passing chained string extras. The fourth shows a toast
 * with the message from the injected workspace service.
 */
package com.ixtavan.ei.main

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.R
import com.ixtavan.ei.common.provider.WorkspaceService
import com.ixtavan.ei.library.utils.showToast

class TestActivity : AppCompatActivity(){

    @Autowired(name = "/workspace/service")
    @JvmField
    var workspaceService: WorkspaceService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so workspaceService is set before any click
        // handler can read it.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_activity_main1)
        findViewById<Button>(R.id.messageButton).setOnClickListener {
            ARouter.getInstance().build("/message/main").navigation(this) // 该路由出自 Message 模块
        }
        findViewById<Button>(R.id.contactButton).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("key1", "contact value 1")
            bundle.putString("key2", "contact value 2")
            // with(bundle) sends both strings as extras along with the route.
            ARouter.getInstance().build("/contact/main").with(bundle).navigation(this) // 该路由出自 Contact 模块
        }
        findViewById<Button>(R.id.workspaceButton).setOnClickListener {
            ARouter.getInstance().build("/workbench/main").withString("key1", "workspace value 1").withString("key2",
                "workspace value 2").navigation(this) // 该路由出自 Workspace 模块，携带参数跳转
        }
        findViewById<Button>(R.id.workspaceServiceButton).setOnClickListener {
            // If the service or its message is null, toString turns it into the text "null", which
            // is what the toast shows.
            showToast(workspaceService?.getMessage().toString())
        }
    }
}
