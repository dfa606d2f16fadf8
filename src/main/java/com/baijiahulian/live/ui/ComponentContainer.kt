/*
 * Hosts live components as full-size children, each inserted so that children stay ordered by
 * their key's ordinal. The components come from a ComponentManager created with the container, but
 * none is attached until initRouter stores the router and adds each managed component's view,
 * binding the component to that router. resetComponents detaches and destroys every component and
 * then empties the manager. removeComponentByKey does the same for a single key. initRouter must
 * run before any add, because addComponent reads the lateinit router.
 */
package com.baijiahulian.live.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import com.baijiahulian.live.ui.component.ComponentBinder
import com.baijiahulian.live.ui.component.LiveComponent
import com.baijiahulian.live.ui.interactive.InteractiveRouter

class ComponentContainer(context: Context) : FrameLayout(context) {
    
    val componentManager = ComponentManager(context)
    private lateinit var router: InteractiveRouter

    private fun addComponent(component: LiveComponent) {
        val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Insert before the first child whose key orders at or after this one; -1 appends.
        var index = -1
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            val temp = componentManager.findComponentByView(view)
            // The scan stops at the first child the manager does not own, so the index stays -1
            // and the component goes to the end.
            if (temp == null) break
            // For example, with attached ordinals 0 and 2, adding ordinal 1 stops at i = 1 and
            // inserts between them.
            if (temp.getKey().ordinal >= component.getKey().ordinal) {
                index = i
                break
            }
        }

        addView(component.getView(), index, lp)
        // Binding happens after the view is attached, and it always uses the router stored by
        // initRouter.
        component.bindInteractive(router)
    }

    private fun removeComponent(component: LiveComponent) {
        removeView(component.getView())
        component.destroy()
    }

    fun resetComponents() {
        componentManager.forEachComponent(object : ComponentBinder {
            override fun bind(component: LiveComponent) {
                removeComponentFrom(this@ComponentContainer, component)
            }
        })
        // The manager is emptied only after every component has been detached and destroyed.
        componentManager.clearComponents()
    }

    fun getComponent(key: ComponentKey): LiveComponent? {
        return componentManager.findComponent(key)
    }

    fun initRouter(router: InteractiveRouter) {
        this.router = router
        componentManager.forEachComponent(object : ComponentBinder {
            override fun bind(component: LiveComponent) {
                addComponentTo(this@ComponentContainer, component)
            }
        })
    }

    fun removeComponentByKey(key: ComponentKey) {
        val component = componentManager.findComponent(key)
        component?.apply {
            removeComponent(this)
            // The component is detached and destroyed first, and only then dropped from the
            // manager's list.
            componentManager.removeComponent(this)
        }
    }

    companion object {
        @JvmStatic
        fun addComponentTo(container: ComponentContainer, component: LiveComponent) {
            container.addComponent(component)
        }

        @JvmStatic
        fun removeComponentFrom(container: ComponentContainer, component: LiveComponent) {
            container.removeComponent(component)
        }

    }

}
