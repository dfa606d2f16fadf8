/*
 * Builds and holds the ordered set of UI components for the playback screen, and lets callers
 * visit, look up, add and remove them. The constructor fills a copy-on-write list with the default
 * components, and forEach visits them in insertion order, with an optional filter. Because the
 * list is copy-on-write, each loop walks a snapshot: a listener may add or remove components
 * mid-loop without a ConcurrentModificationException, but the running loop will not see that
 * change.
 */
package com.zenberix.playback.ui.component;

import android.content.Context;
import android.view.View;

import com.zenberix.pbvm.LPConstants;
import com.zenberix.playback.buffering.PBBufferingComponent;
import com.zenberix.playback.chat.PBChatComponent;
import com.zenberix.playback.controller.PBControllerComponent;
import com.zenberix.playback.error.PBErrorComponent;
import com.zenberix.playback.eyecare.PBEyeCareComponent;
import com.zenberix.playback.gesture.PBGestureComponent;
import com.zenberix.playback.loading.PBLoadingComponent;
import com.zenberix.playback.ui.component.custom.CustomComponent;
import com.zenberix.playback.ui.component.log.LogComponent;
import com.zenberix.playback.ui.component.oldchat.OldChatComponent;
import com.zenberix.playback.ui.component.ppt.PPTComponent;
import com.zenberix.playback.ui.component.video.VideoComponent;
import com.zenberix.playback.ui.listener.ComponentFilter;
import com.zenberix.playback.ui.listener.ComponentOnEachListener;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComponentManager {
	private Context context;
	private List<IComponent> componentList;
	/**
	 * The constructor reads this field while it still holds its initial value, so the default list
	 * is always built for HK. setPartnerType changes the value afterward but does not rebuild the
	 * list.
	 */
	private LPConstants.PartnerType partnerType = LPConstants.PartnerType.HK;

	ComponentManager(Context context) {
		this.context = context;
		componentList = new CopyOnWriteArrayList<>();
		generateDefaultComponentList();
	}

	/**
	 * VideoComponent always goes first. The HK and GT branches add the same components and differ
	 * only in whether LogComponent comes after or before the controller. LogComponent is added
	 * only when the player environment is not PROD, and any other partner type leaves just the
	 * video component.
	 */
	private void generateDefaultComponentList() {
		componentList.add(new VideoComponent(context));
		if (partnerType == LPConstants.PartnerType.HK) {
			componentList.add(new CustomComponent(context));
			componentList.add(new PBChatComponent(context));
			componentList.add(new PBBufferingComponent(context));
			componentList.add(new PBGestureComponent(context));
			componentList.add(new PPTComponent(context));
			componentList.add(new OldChatComponent(context));
			componentList.add(new PBControllerComponent(context));
			if (PlayerConstants.PLAYER_ENV != PlayerEnv.PROD) {
				componentList.add(new LogComponent(context));
			}
			componentList.add(new PBEyeCareComponent(context));
			componentList.add(new PBErrorComponent(context));
			componentList.add(new PBLoadingComponent(context));
		} else if (partnerType == LPConstants.PartnerType.GT) {
			componentList.add(new CustomComponent(context));
			componentList.add(new PBChatComponent(context));
			componentList.add(new PBBufferingComponent(context));
			componentList.add(new PBGestureComponent(context));
			componentList.add(new PPTComponent(context));
			componentList.add(new OldChatComponent(context));
			if (PlayerConstants.PLAYER_ENV != PlayerEnv.PROD) {
				componentList.add(new LogComponent(context));
			}
			componentList.add(new PBControllerComponent(context));
			componentList.add(new PBEyeCareComponent(context));
			componentList.add(new PBErrorComponent(context));
			componentList.add(new PBLoadingComponent(context));
		}
	}

	public void setPartnerType(LPConstants.PartnerType type) {
		this.partnerType = type;
	}

	void addComponent(IComponent component) {
		this.componentList.add(component);
	}

	public void forEach(ComponentOnEachListener componentOnEachListener) {
		for (IComponent component : componentList) {
			componentOnEachListener.onEach(component);
		}
	}

	/**
	 * A null filter lets every component through; otherwise only components for which filter
	 * returns true reach the listener.
	 */
	public void forEach(ComponentFilter componentFilter, ComponentOnEachListener componentOnEachListener) {
		for (IComponent component : componentList) {
			if (componentFilter != null && !componentFilter.filter(component)) {
				continue;
			}
			componentOnEachListener.onEach(component);
		}
	}

	/**
	 * Compares keys by reference and returns the first match in list order. It returns null when
	 * nothing matches, for example after release has emptied the list.
	 */
	IComponent getComponentByKey(ComponentKey key) {
		for (IComponent component : componentList) {
			if (key == component.getKey()) {
				return component;
			}
		}
		return null;
	}

	/**
	 * Matches by view identity, not equals, and returns the first such component or null.
	 */
	IComponent getComponentByView(View view) {
		for (IComponent component : componentList) {
			if (component.getView() == view) {
				return component;
			}
		}
		return null;
	}

	void release() {
		componentList.clear();
	}

	void removeComponent(IComponent component) {
		componentList.remove(component);
	}
}
