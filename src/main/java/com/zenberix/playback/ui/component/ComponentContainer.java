/*
 * Stacks playback UI components as child views of one FrameLayout, ordered by ComponentKey
 * ordinal, and routes events between them. init must run first, since it creates the
 * ComponentManager and EventDispatcher that later calls rely on, then mounts what the manager
 * holds. Component requests reach internalComponentEventListener, which mounts or releases
 * components itself and passes every other key to the outer listener and then to the dispatcher.
 * Play and error events go inward through the dispatcher, and the switch methods swap the first
 * child of the video and PPT component views.
 */
package com.zenberix.playback.ui.component;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.zenberix.pbvm.LPConstants;
import com.zenberix.pbvm.ppt.LPPPTView;
import com.zenberix.playback.error.PBErrorComponent;
import com.zenberix.playback.finishview.PBFinishViewComponent;
import com.zenberix.playback.loading.PBLoadingComponent;
import com.zenberix.playback.ui.component.guide.GuideComponent;
import com.zenberix.playback.ui.component.ppt.PPTComponent;
import com.zenberix.playback.ui.event.EventDispatcher;
import com.zenberix.playback.ui.listener.ComponentEventListener;
import com.zenberix.playback.ui.listener.ComponentFilter;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;
import com.zenberix.playback.ui.event.UIEventKey;

/**
 * 容器类，管理和查询内置组件，注入状态接口，提供分发事件的切面
 */
public final class ComponentContainer extends FrameLayout {
    /**
     * init copies this into the manager, so setPartnerType only takes effect when called before
     * init.
     */
    private LPConstants.PartnerType partnerType = LPConstants.PartnerType.HK;
    private ComponentManager manager;
    private EventDispatcher eventDispatcher;
    private PlayerStatusGetter statusGetter;
    private ComponentEventListener outerEventListener;
    public ComponentContainer(Context context) {
        super(context);
    }
    /**
     * The PPT component is a fixed 100x75 dp window, and every other component fills the
     * container. The state getter and the internal listener are bound after the view is inserted,
     * so from this point the component's own requests reach the container.
     */
    private void addComponent(IComponent component) {
        ViewGroup.LayoutParams params;
        if (component instanceof PPTComponent) {
            params = new ViewGroup.LayoutParams(DisplayUtils.dip2px(getContext(), 100), DisplayUtils.dip2px(getContext(), 75));
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addView(component.getView(), getComponentLayerIndex(component), params);
        component.bindStateGetter(statusGetter);
        component.setComponentEventListener(internalComponentEventListener);
    }

    /**
     * Only these four keys can be created here; any other key yields null, and addComponentByKey
     * then does nothing.
     */
    private IComponent generateComponentByKey(ComponentKey componentKey) {
        switch (componentKey) {
            case ERROR_COMPONENT:
                return new PBErrorComponent(getContext());
            case LOADING_COMPONENT:
                return new PBLoadingComponent(getContext());
            case GUIDE_COMPONENT:
                return new GuideComponent(getContext());
            case FINISH_VIEW_COMPONENT:
                return new PBFinishViewComponent(getContext());
            default:
                return null;
        }
    }

    /**
     * Walks children bottom-up and returns the index of the first component whose ordinal is at
     * least the new one's, so the new view goes just below it; -1 appends on top. For example,
     * with LOADING (10) and ERROR (12) mounted, FINISH_VIEW (11) gets index 1 and GUIDE (9) gets
     * 0. The walk stops with -1 at the first child the manager does not know.
     */
    private int getComponentLayerIndex(IComponent component) {
        for (int i = 0; i < getChildCount(); i++) {
            IComponent existComponent = manager.getComponentByView(getChildAt(i));
            if (existComponent == null) {
                break;
            }
            if (existComponent.getKey().ordinal() >= component.getKey().ordinal()) {
                return i;
            }
        }
        return -1;
    }

    private void releaseComponentByKey(ComponentKey componentKey) {
        // Keys with no mounted component are ignored.
        IComponent component = manager.getComponentByKey(componentKey);
        if (component != null) {
            removeComponent(component);
            manager.removeComponent(component);
        }
    }

    private void removeComponent(IComponent component) {
        removeView(component.getView());
        component.destroy();
    }

    /**
     * Bundles for the add and release keys must carry a ComponentKey under "serializable_data";
     * these two keys are handled here and not passed on.
     */
    private final ComponentEventListener internalComponentEventListener = new ComponentEventListener() {
        @Override
        public void onComponentEvent(int eventKey, Bundle bundle) {
            switch (eventKey) {
                // 供组件进行挂载
                case UIEventKey.CUSTOM_CODE_ADD_NEW_COMPONENT:
                    ComponentKey componentKey = (ComponentKey) bundle.getSerializable("serializable_data");
                    addComponentByKey(componentKey);
                    break;
                // 供组件进行移除
                case UIEventKey.CUSTOM_CODE_RELEASE_COMPONENT:
                    componentKey = (ComponentKey) bundle.getSerializable("serializable_data");
                    releaseComponentByKey(componentKey);
                    break;
                default:
                    // The outer listener sees each other event before the dispatcher spreads it to
                    // the components.
                    if (outerEventListener != null) {
                        outerEventListener.onComponentEvent(eventKey, bundle);
                    }
                    // 对于事件点的分发需要集中到某一事件中枢进行管理
                    if (eventDispatcher != null) {
                        eventDispatcher.dispatchComponentEvent(eventKey, bundle);
                    }
            }
        }
    };

    /**
     * 提供根据组件类型进行组件挂载
     */
    public void addComponentByKey(ComponentKey componentKey) {
        // A key that is already mounted is not mounted again.
        if (manager.getComponentByKey(componentKey) != null) {
            return;
        }
        IComponent component = generateComponentByKey(componentKey);
        if (component == null) {
            return;
        }
        manager.addComponent(component);
        addComponent(component);
    }

    public void destroy() {
        // Removes each managed view and calls its destroy before the manager itself is released;
        // calling this before init throws NullPointerException.
        manager.forEach(component -> removeComponent(component));
        manager.release();
    }

    /**
     * 提供对内分发错误事件
     *
     * @param ev
     * @param bundle
     */
    public final void dispatchErrorEvent(int ev, Bundle bundle) {
        // Dispatch calls are dropped quietly until init creates the dispatcher.
        if (null != eventDispatcher) {
            eventDispatcher.dispatchErrorEvent(ev, bundle);
        }
    }

    /**
     * 提供对内分发播放控制事件
     */
    public final void dispatchPlayEvent(int eventKey, Bundle bundle) {
        if (null != eventDispatcher) {
            eventDispatcher.dispatchPlayEvent(eventKey, bundle);
        }
    }

    public IComponent getComponentByKey(ComponentKey key) {
        return manager.getComponentByKey(key);
    }

    /**
     * statusGetter is set before the mounting loop, so every component mounted here receives it.
     */
    public void init(PlayerStatusGetter getter) {
        //初始化Component管理和事件分发器
        manager = new ComponentManager(getContext());
        manager.setPartnerType(partnerType);
        eventDispatcher = new EventDispatcher(manager);
        statusGetter = getter;
        //进行Component的挂载
        manager.forEach(component -> addComponent(component));
    }

    /**
     * 设置事件监听针对Component的操作
     */
    public void setComponentEventListener(ComponentEventListener listener) {
        outerEventListener = listener;
    }

    /**
     * 设置合作商类型
     */
    public void setPartnerType(LPConstants.PartnerType type) {
        partnerType = type;
    }

    /**
     * 切换到PPT大屏全屏模式
     */
    public void switchPPTToBigView() {
        // ZENBERIX_VIDEO_VIEW and PPT_COMPONENT must both be mounted, or getComponentByKey returns
        // null and this throws.
        FrameLayout videoViewContainer = (FrameLayout) getComponentByKey(ComponentKey.ZENBERIX_VIDEO_VIEW).getView();
        FrameLayout pptViewContainer = (FrameLayout) getComponentByKey(ComponentKey.PPT_COMPONENT).getView();
        View videoview = videoViewContainer.getChildAt(0);
        View ppt = pptViewContainer.getChildAt(0);
        // Swaps only while the PPT view sits in the small PPT container; the PPT view is stopped
        // before it leaves its parent and restarted in the video container.
        if (ppt instanceof LPPPTView) {
            ((LPPPTView) ppt).onStop();
            videoViewContainer.removeAllViews();
            pptViewContainer.removeAllViews();
            videoViewContainer.addView(ppt, 0);
            pptViewContainer.addView(videoview, 0);
            ((LPPPTView) ppt).onStart();
        }

    }

    /**
     * 切换到PPT大屏出到视频小窗口
     */
    public void switchPPTToVideoView() {
        FrameLayout videoViewContainer = (FrameLayout) getComponentByKey(ComponentKey.ZENBERIX_VIDEO_VIEW).getView();
        FrameLayout pptViewContainer = (FrameLayout) getComponentByKey(ComponentKey.PPT_COMPONENT).getView();
        View videoview = videoViewContainer.getChildAt(0);
        View ppt = pptViewContainer.getChildAt(0);
        // Records whether the PPT view started in the PPT container, so that the same view is the
        // one restarted after the swap.
        boolean isPPTBig = false;
        if (ppt instanceof LPPPTView) {
            // Unlike the other switch methods, this one swaps unconditionally, and it only stops
            // or starts a PPT view that reports being attached.
            if (((LPPPTView) ppt).isAttached()) {
                ((LPPPTView) ppt).onStop();
            }
            isPPTBig = true;
        } else {
            if (videoview instanceof LPPPTView) {
                if (((LPPPTView) videoview).isAttached()) {
                    ((LPPPTView) videoview).onStop();
                }
            }
        }
        // Both containers need a child, since getChildAt(0) is null for an empty one and addView
        // rejects a null child.
        videoViewContainer.removeAllViews();
        pptViewContainer.removeAllViews();
        videoViewContainer.addView(ppt, 0);
        pptViewContainer.addView(videoview, 0);
        if (isPPTBig) {
            if (ppt instanceof LPPPTView) {
                if (((LPPPTView) ppt).isAttached()) {
                    ((LPPPTView) ppt).onStart();
                }
            }
        } else {
            if (videoview instanceof LPPPTView) {
                if (((LPPPTView) videoview).isAttached()) {
                    ((LPPPTView) videoview).onStart();
                }
            }
        }
    }

    /**
     * 切换到视频大屏出到PPT小窗口
     */
    public void switchVideoToBigView() {
        FrameLayout videoViewContainer = (FrameLayout) getComponentByKey(ComponentKey.ZENBERIX_VIDEO_VIEW).getView();
        FrameLayout pptViewContainer = (FrameLayout) getComponentByKey(ComponentKey.PPT_COMPONENT).getView();
        View videoview = videoViewContainer.getChildAt(0);
        View ppt = pptViewContainer.getChildAt(0);
        // Swaps only while the PPT view sits in the video container, which puts the video back in
        // the large view.
        if (videoview instanceof LPPPTView) {
            ((LPPPTView) videoview).onStop();
            videoViewContainer.removeAllViews();
            pptViewContainer.removeAllViews();
            videoViewContainer.addView(ppt, 0);
            pptViewContainer.addView(videoview, 0);
            ((LPPPTView) videoview).onStart();
        }
    }

    /**
     * 筛选分发错误事件
     *
     * @param componentFilter the component filter
     * @param ev              the ev
     * @param bundle          the bundle
     */
    public final void dispatchErrorEvent(ComponentFilter componentFilter, int ev, Bundle bundle) {
        // Passes the filter on, so the dispatcher delivers the event only to the components the
        // filter allows.
        if (null != eventDispatcher) {
            eventDispatcher.dispatchErrorEvent(componentFilter, ev, bundle);
        }
    }

    /**
     * 筛选分发播放事件
     *
     * @param componentFilter the component filter
     * @param eventKey        the event key
     * @param bundle          the bundle
     */
    public final void dispatchPlayEvent(ComponentFilter componentFilter, int eventKey, Bundle bundle) {
        if (null != eventDispatcher) {
            eventDispatcher.dispatchPlayEvent(componentFilter, eventKey, bundle);
        }
    }
}
