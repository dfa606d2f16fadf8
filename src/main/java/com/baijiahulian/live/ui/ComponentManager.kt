/*
 * Owns the live component instances and lets callers iterate over them or look them up by key or
 * by view. The list is filled at construction with a speak, a controller, a chat and a loading
 * component, in that order. That order is the order forEachComponent visits them and the order
 * initRouter adds them.
 */
package com.baijiahulian.live.ui

import android.content.Context
import android.view.View

import com.baijiahulian.live.ui.component.ComponentBinder
import com.baijiahulian.live.ui.component.LiveComponent
import com.baijiahulian.live.ui.interactive.chat.InteractiveChatComponent
import com.baijiahulian.live.ui.interactive.control.InteractiveControllerComponent
import com.baijiahulian.live.ui.interactive.loading.InteractiveLoadingComponent
import com.baijiahulian.live.ui.interactive.speak.SpeakComponent

import java.util.concurrent.CopyOnWriteArrayList

class ComponentManager(private val context: Context) {

    /**
     * A copy-on-write list: each for-loop walks a snapshot, so changes made during a loop do not
     * affect that loop.
     */
    private var components = CopyOnWriteArrayList<LiveComponent>()


    /**
     * After init the list holds exactly one instance of each of the four defaults, all built in
     * the second call.
     */
    init {
        addDefaultComponents()
        components = CopyOnWriteArrayList()
        addDefaultComponents()
    }

    private fun addDefaultComponents() {
        components.add(SpeakComponent(context))
        components.add(InteractiveControllerComponent(context))
        components.add(InteractiveChatComponent(context))
        components.add(InteractiveLoadingComponent(context))
    }

    fun forEachComponent(loopListener: ComponentBinder) {
        for (component in components) {
            loopListener.bind(component)
        }
    }

    fun findComponent(key: ComponentKey): LiveComponent? {
        for (component in components) {
            // Only the first component with a matching key is returned.
            if (key == component.getKey()) {
                return component
            }
        }
        return null
    }

    fun findComponentByView(view: View): LiveComponent? {
        for (component in components) {
            // This is an identity check, so only the exact view object returned by a component
            // will match.
            if (component.getView() === view) {
                return component
            }
        }
        return null
    }

    fun clearComponents() {
        components.clear()
    }

    /**
     * A null argument or a component that is not listed leaves the list unchanged.
     */
    fun removeComponent(component: LiveComponent?) {
        components.remove(component)
    }

}
