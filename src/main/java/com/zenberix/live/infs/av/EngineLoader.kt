/*
 * Creates an engine by reflection through its (Application, AVConfig) constructor.
 */
package com.zenberix.live.infs.av

import android.app.Application

object EngineLoader{
    @JvmStatic
    fun loadEngine(classPath:String,application: Application,avConfig: AVConfig):AVEngine?{
        val build = Class.forName(classPath).getConstructor(Application::class.java,AVConfig::class.java)
        val engine = build?.newInstance(application,avConfig)
        // Gives null only for non-AVEngine instances; lookup failures throw instead.
        return engine as? AVEngine
    }
}
