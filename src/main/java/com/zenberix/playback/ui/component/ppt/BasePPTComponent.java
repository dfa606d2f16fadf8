/*
 * PPT component that hosts the courseware view in a small container and reacts to the teacher's
 * camera state. onCreateComponentView inflates the container and onInitView finds the LPPPTView
 * inside it, and both must run before bindPBRoom, which attaches that view to the room. Once
 * bound, each media change on the main thread asks for the PPT to become the big view when the
 * camera is off, shows a toast on each change of camera state, and resizes the container. A tap on
 * the container asks to switch the PPT back to video size. unBindPBRoom undoes the binding, and
 * destroy calls it.
 */
package com.zenberix.playback.ui.component.ppt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;

import com.valravia.android.zenberix_basesdk.util.DisplayUtils;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.pbvm.PBRoom;
import com.zenberix.pbvm.models.LPMediaModel;
import com.zenberix.pbvm.ppt.LPPPTView;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.event.UIEventKey;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.valravia.android.zenberix_basesdk.util.LPRxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

 /**
  * Subclasses choose where the component is placed; this class holds the shared binding and sizing
  * logic.
  */
 abstract class BasePPTComponent extends BaseComponent {
     private FrameLayout pptContainer;
     private LPPPTView lppptView;

     private PBRoom pbRoom;
     private Disposable disposableOfMediaStatusChange;
     /**
      * Starts true; the camera-off toast sets it to false and the camera-on toast sets it back, so
      * each toast is shown once per change of state and not on every emission.
      */
     private boolean isHidden = true;

     BasePPTComponent(Context context) {
         super(context);
     }


     /**
      * dispose该观察者
      */
     public void destroy() {
         super.destroy();
         unBindPBRoom();
     }

     /**
      * 与教室播放器业务模型绑定
      * 注意：view的创建不在该方法中
      */
     public void bindPBRoom(PBRoom PBRoom) {
         // Only the first bind takes effect; a second call is ignored until unBindPBRoom clears
         // the room.
         if (this.pbRoom != null) {
             return;
         }

         this.pbRoom = PBRoom;
         //设置媒体状态观察者，在主线程中执行
         this.disposableOfMediaStatusChange = pbRoom.getPBRoomServer().getObservableOfMediaChange()
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe((LPMediaModel mediaSourceModel) -> {
                 //摄像头关闭时切换PPT为大窗口并提示，重新打开时提示
                 if (!mediaSourceModel.isVideoOn()) {
                     // Sent on every camera-off emission, while the toast below appears only on
                     // the first one.
                     notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SWITCH_PPT_TO_BIG_VIEW, BundlePool.obtain());
                     if (isHidden) {
                         UIToastUtil.getInstance().showToast(getContext(), "老师关闭了摄像头");
                         isHidden = false;
                     }
                 } else {
                     if (!isHidden) {
                         UIToastUtil.getInstance().showToast(getContext(), "老师打开了摄像头");
                         isHidden = true;
                     }
                 }
                 // Runs after the toast check, so the container is shrunk or restored for every
                 // emission whether or not a toast was shown.
                 doOperationByIsVideoOn(mediaSourceModel.isVideoOn());
             });

         //绑定
         lppptView.attachPBRoom(pbRoom);
         //添加生命周期感知者
         if (getContext() instanceof ComponentActivity) {
             ((ComponentActivity) getContext()).getLifecycle().addObserver(lppptView);
         }
     }

     /**
      * 取消绑定的教室业务模型
      */
     public void unBindPBRoom() {
         // Returns early when never bound, which keeps destroy harmless on an unbound component.
         if (pbRoom == null) {
             return;
         }

         if (lppptView != null) {
             lppptView.onDestroyView();
         }
         // Resets the toast state and restores the full small size, so a later bind starts as if
         // the camera were on.
         isHidden = true;
         doOperationByIsVideoOn(true);
         LPRxUtils.unSubscribe(this.disposableOfMediaStatusChange);
         // Cleared so a later bind stores a fresh subscription.
         this.disposableOfMediaStatusChange = null;
         this.pbRoom = null;
     }

     /**
      * 获取组件key值：唯一值
      */
     public ComponentKey getKey() {
         return ComponentKey.PPT_COMPONENT;
     }

     /**
      * 响应组件发送的事件
      */
     public void onComponentEvent(int eventCode, Bundle bundle) {
         super.onComponentEvent(eventCode, bundle);
     }

     /**
      * 响应播放器事件
      */
     public void onPlayerEvent(int eventCode, Bundle bundle) {
         super.onPlayerEvent(eventCode, bundle);
         // Only the entity type event changes visibility; all other player events go to the base
         // class alone.
         if (eventCode == UIEventKey.CUSTOM_CODE_DISPATCH_ENTITY_TYPE) {
             String value = bundle.getString("string_data");
             // Only the value "1" makes the PPT visible; any other value, null included, hides it
             // but keeps its space in the layout.
             if ("1".equals(value)) {
                 View view = getView();
                 view.setVisibility(View.VISIBLE);
                 VdsAgent.onSetViewVisibility(view, View.VISIBLE);
             } else {
                 View view = getView();
                 view.setVisibility(View.INVISIBLE);
                 VdsAgent.onSetViewVisibility(view, View.INVISIBLE);
             }
         }
     }

     @Override
     public View getView() {
         return pptContainer;
     }

     @SuppressLint("InflateParams")
     @Override
     protected View onCreateComponentView(Context context) {
         // Inflated with no parent, so the container gets its layout params from wherever the base
         // class places it.
         pptContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.wzzb_playback_ppt_view, null);
         return pptContainer;
     }

     @Override
     protected void onInitView() {
         // Must run before bindPBRoom, which calls attachPBRoom on this view.
         lppptView = (LPPPTView) findViewById(R.id.ppt);
     }

     @Override
     protected void onInitListeners() {
         super.onInitListeners();
         pptContainer.setOnClickListener(v -> {
             VdsAgent.lambdaOnClick(v);
             // A fresh bundle from BundlePool goes with the event, as with the camera-off request.
             notifyComponentEvent(UIEventKey.CUSTOM_CODE_REQUEST_SWITCH_PPT_TO_VIDEO_VIEW, BundlePool.obtain());
         });
     }

     public LPPPTView getPPTView() {
         return lppptView;
     }

     /**
      * 根据摄像头是否开启来执行对应的操作
      *
      * @param isVideoOn 老师端摄像头是否开启
      */
     private void doOperationByIsVideoOn(boolean isVideoOn) {
         // Camera off shrinks the container to 1 by 1 pixel; camera on sets it to 100 by 75 dp, a
         // 4:3 box.
         ViewGroup.LayoutParams params = pptContainer.getLayoutParams();
         if (!isVideoOn) {
             params.width = 1;
             params.height = 1;
         } else {
             params.width = DisplayUtils.dip2px(getContext(), 100);
             params.height = DisplayUtils.dip2px(getContext(), 75);
         }
         pptContainer.setLayoutParams(params);
     }
 }
