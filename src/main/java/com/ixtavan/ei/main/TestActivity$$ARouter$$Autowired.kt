/*
 * Injects TestActivity's @Autowired field: inject looks up the service registered at
 * "/workspace/service" through ARouter and assigns it to workspaceService.
 */
package com.ixtavan.ei.main

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.provider.WorkspaceService

class `TestActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        (target as TestActivity).workspaceService = ARouter.getInstance().build("/workspace/service").navigation() as WorkspaceService?
    }
}
