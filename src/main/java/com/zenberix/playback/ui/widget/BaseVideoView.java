/*
 * Hosts a ComponentContainer that fills this FrameLayout and connects a ZenbeRixVideoPlayer to it.
 * The constructor builds the container with the partner type the subclass reports, then calls
 * initPresenter. initPlayer later binds the player to the video component's view, turns player
 * callbacks into play and error events for the components, and replays an error or prepared state
 * reached before binding. Components send requests back through componentEventListener, which maps
 * them to player calls, layout switches or overridable hooks, and passes unmatched codes to
 * onCustomEvent. While no player is bound, including after destroy, the PlayerStatusGetter methods
 * return fixed defaults.
 */
package com.zenberix.playback.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleObserver;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.util.SharedPreferencesUtil;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.pbvm.LPConstants.PartnerType;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.playback.model.PBSession;
import com.zenberix.playback.ui.component.ComponentContainer;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.component.controller.ControllerComponent;
import com.zenberix.playback.ui.component.error.ErrorComponent;
import com.zenberix.playback.ui.component.loading.BaseLoadingComponent;
import com.zenberix.playback.ui.component.log.LogComponent;
import com.zenberix.playback.ui.component.video.VideoComponent;
import com.zenberix.playback.ui.listener.ComponentEventListener;
import com.zenberix.playback.ui.listener.IComponent;
import com.zenberix.playback.ui.listener.PlayerStatusGetter;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.util.PBConstants;
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer;
import com.zenberix.wzzbvideoplayer.bean.DirectVideoItem;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.wzzbvideoplayer.listeners.OnBufferingListener;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;
import com.zenberix.playback.ui.event.UIEventKey;

import java.util.List;

public abstract class BaseVideoView extends FrameLayout implements PlayerStatusGetter, LifecycleObserver {
    /**
     * Null until initPlayer runs and again after destroy. Every access in this class checks it
     * first, except initData, handleGuideComponent and the body of initPlayer.
     */
    protected ZenbeRixVideoPlayer zenbeRixVideoPlayer;
    protected ComponentContainer componentContainer;
    protected Context context;
    /**
     * Starts as HK, but both full constructors replace it with getPartnerType() before init()
     * reads it.
     */
    private PartnerType partnerType = PartnerType.HK;

    /**
     * Set by the first onSizeChanged, so the render-over event is sent only once. profiledWidth or
     * profiledHeight then holds the margin on each side that centres a 16:9 box in the measured
     * size.
     */
    private boolean isMeasureOver;
    private float profiledWidth;
    private float profiledHeight;

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Assigned before init() because init() hands it to the container ahead of
        // componentContainer.init(this).
        this.partnerType = getPartnerType();
        init();
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        // Same ordering as the three-argument constructor: getPartnerType() must not read subclass fields.
        this.partnerType = getPartnerType();
        init();
    }
    protected abstract PartnerType getPartnerType();

    protected void init(){
        // componentEventListener is already non-null here: field initializers run right after
        // super() returns, before the rest of the constructor body that calls init().
        componentContainer = new ComponentContainer(getContext());
        componentContainer.setPartnerType(partnerType);
        componentContainer.init(this);
        componentContainer.setComponentEventListener(componentEventListener);
        // The container fills the whole view. initPresenter runs last so it sees the finished
        // container, but since it is reached from the constructor, subclass field initializers
        // have not run yet.
        addView(componentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initPresenter();
    }

    protected abstract void initPresenter();

    protected abstract void load();

    protected void initData(){
        // Requires zenbeRixVideoPlayer to be set. It is called from the first-frame callback, so it
        // can run again if the player reports another first frame.
        PBActionStatistics.getInstance().initDataSource(getContext(), zenbeRixVideoPlayer.getCustomParams());
        handleGuideComponent();
    }

    private void handleGuideComponent() {
        // Only the HK partner can show the guide; the GT branch does nothing. An entityType of "2"
        // selects the IS_FIRST_VIDEO_RUN key and any other value selects IS_FIRST_PLAY_BACK_RUN,
        // so each key shows the guide once.
        if (partnerType == PartnerType.HK){
            CustomParams customParams = zenbeRixVideoPlayer.getCustomParams();
            if (customParams != null){
                //回放视频显示操作指引
                String spKey = customParams.entityType.equals("2") ? PBConstants.SPKey.IS_FIRST_VIDEO_RUN.getSpKey()
                        : PBConstants.SPKey.IS_FIRST_PLAY_BACK_RUN.getSpKey();
                // A missing key reads as true, so the first call adds the guide. The flag is
                // written false before the component is added, so a repeated first-frame callback
                // or a later view finds false and skips it.
                if (SharedPreferencesUtil.getInstance().getBoolean(getContext(), spKey, true)){
                    SharedPreferencesUtil.getInstance().putData(getContext(), spKey, false);
                    componentContainer.addComponentByKey(ComponentKey.GUIDE_COMPONENT);
                }
            }

        }else if(partnerType == PartnerType.GT){

        }
    }

    /**
     * 初始化wenzai player
     * @param zenbeRixVideoPlayer
     */
    public void initPlayer(ZenbeRixVideoPlayer zenbeRixVideoPlayer){
        // Stored first because initData, run from the first-frame callback below, reads this field
        // rather than the parameter.
        this.zenbeRixVideoPlayer = zenbeRixVideoPlayer;
        // Precondition: the container must already hold ZENBERIX_VIDEO_VIEW, because the result is
        // dereferenced without a check.
        VideoComponent videoComponent = (VideoComponent) componentContainer.getComponentByKey(ComponentKey.ZENBERIX_VIDEO_VIEW);
        this.zenbeRixVideoPlayer.bindPlayerView(videoComponent.getVideoView());
        // Each player callback below becomes a container dispatch. The event codes are passed
        // through unchanged; only the bundle contents are built here.
        this.zenbeRixVideoPlayer.addOnBufferingListener(new OnBufferingListener() {
            @Override
            public void onBufferingStart() {
                componentContainer.dispatchPlayEvent(-99010, null);
            }

            @Override
            public void onBufferingEnd() {
                componentContainer.dispatchPlayEvent(-99011, null);
            }
        });

        this.zenbeRixVideoPlayer.addOnPlayerStatusChangeListener(playerStatus -> {
            // On completion the doPlayComplete hook runs first. The status event is still
            // dispatched for every status, completion included.
            if (playerStatus == PlayerStatus.STATE_PLAYBACK_COMPLETED){
                doPlayComplete();
            }
            componentContainer.dispatchPlayEvent(-99031,
                    BundlePool.obtain(playerStatus));
        });

        this.zenbeRixVideoPlayer.addOnPlayerErrorListener(playerError -> {
            // Player errors use the player's own error code as the event code, with the message
            // wrapped in a pooled bundle.
            componentContainer.dispatchErrorEvent(playerError.getCode(), BundlePool.obtain(playerError.getMessage()));
        });

        // The current time goes under int_arg1 and the total time under int_arg2, in a bundle
        // taken from BundlePool.
        this.zenbeRixVideoPlayer.addOnPlayingTimeChangeListener((currentTime, totalTime) -> {
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_arg1", currentTime);
            bundle.putInt("int_arg2", totalTime);
            componentContainer.dispatchPlayEvent(-99019,
                    bundle);
        });

        // Reports skip dispatchPlayEvent and go only to the log component as
        // CUSTOM_CODE_DISPATCH_REPORT_LOG. With no log component registered they are dropped.
        this.zenbeRixVideoPlayer.addReportListener(report -> {
            if (componentContainer.getComponentByKey(ComponentKey.LOG_COMPONENT) != null){
                componentContainer.getComponentByKey(ComponentKey.LOG_COMPONENT).onPlayerEvent(UIEventKey.CUSTOM_CODE_DISPATCH_REPORT_LOG,
                        BundlePool.obtain(report));
            }
        });

        this.zenbeRixVideoPlayer.addOnPrepareListener(() -> {
            componentContainer.dispatchPlayEvent(-99018, BundlePool.obtain());
        });

        // initData runs before the dispatch, so statistics and any guide component are set up
        // before components react to the first frame.
        this.zenbeRixVideoPlayer.addOnFirstFrame(() -> {
            initData();
            componentContainer.dispatchPlayEvent(-99055, null);
        });

        this.zenbeRixVideoPlayer.addOnCacheInfoListener((what, extra) -> {
            // Only codes 1001 and 1002 show a toast, using extra as the text at the bottom with
            // vertical offset 50. Other codes are ignored.
            if (what == 1001 || what == 1002){
                UIToastUtil.getInstance().showToast(context,extra, Gravity.BOTTOM, 0, 50);
            }
        });

        // 可能初始化在播放器错误之后，因此要判断一下是否存在错误，存在则显示错误页
        if (!TextUtils.isEmpty(this.zenbeRixVideoPlayer.getErrorMsg())){
            // The error and log components each receive the stored code and message, and each is
            // skipped when it is not registered.
            if (componentContainer.getComponentByKey(ComponentKey.ERROR_COMPONENT) != null){
                ((ErrorComponent) componentContainer.getComponentByKey(ComponentKey.ERROR_COMPONENT))
                        .showError(this.zenbeRixVideoPlayer.getErrorCode(), this.zenbeRixVideoPlayer.getErrorMsg());
            }
            if (componentContainer.getComponentByKey(ComponentKey.LOG_COMPONENT) != null){
                ((LogComponent) componentContainer.getComponentByKey(ComponentKey.LOG_COMPONENT))
                        .showError(this.zenbeRixVideoPlayer.getErrorCode(), this.zenbeRixVideoPlayer.getErrorMsg());
            }
        }

        // 可能初始化在prepare之后，所以prepare时的显示loading操作丢失，应该获取播放器状态判断是否为prepare之后
        if (componentContainer.getComponentByKey(ComponentKey.LOADING_COMPONENT) != null && (this.zenbeRixVideoPlayer.getPlayerStatus() == PlayerStatus.STATE_PREPARED
                || this.zenbeRixVideoPlayer.getPlayerStatus() == PlayerStatus.STATE_INITIALIZED)){
            ((BaseLoadingComponent) componentContainer.getComponentByKey(ComponentKey.LOADING_COMPONENT)).showLadingSteps(1,2);
        }
    }

    @Override
    public boolean isInitialized() {
        // True only when a player is bound and its status is anything other than STATE_IDLE, so a
        // view that is not bound or has been destroyed reports false.
        if (zenbeRixVideoPlayer != null && !zenbeRixVideoPlayer.getPlayerStatus().equals(PlayerStatus.STATE_IDLE)) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Request methods do nothing while no player is bound.
     */
    public void requestPause() {
        if (zenbeRixVideoPlayer != null){
            zenbeRixVideoPlayer.pause();
        }
    }

    public void requestPlay() {
        if (zenbeRixVideoPlayer != null){
            zenbeRixVideoPlayer.play();
        }
    }

    @Override
    public boolean isPlaying() {
        if (zenbeRixVideoPlayer != null){
            return zenbeRixVideoPlayer.isPlaying();
        }else {
            return false;
        }
    }

    /**
     * After the player reference is dropped, the PlayerStatusGetter methods return their defaults
     * and the request methods do nothing.
     */
    public void destroy(){
        componentContainer.destroy();
        removeView(componentContainer);
        zenbeRixVideoPlayer = null;
    }

    protected IComponent getComponentByKey(ComponentKey componentKey){
        if (componentContainer != null){
            return componentContainer.getComponentByKey(componentKey);
        }else {
            return null;
        }
    }

    /**
     * context must be a FragmentActivity. The lookup is cast to BaseDialogFragment, so a tag held
     * by another fragment type fails the cast.
     */
    protected BaseDialogFragment findFragmentByTag(String tag){
        return (BaseDialogFragment) ((FragmentActivity)context).getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected void showDialogFragment(Context context, BaseDialogFragment fragment) {
        if (fragment == null) {
            return;
        }
        // The tag is the simple class name plus the instance hashCode. A second call with the same
        // instance finds it already added or tagged and skips the add, while separate instances of
        // one class get separate tags.
        if (!fragment.isAdded()) {
            if (((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName() + fragment.hashCode()) == null) {
                FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                // transaction.add(...) is evaluated as an argument, so the add is recorded before
                // the VdsAgent hook receives the transaction. executePendingTransactions after
                // commit applies it at once, so isAdded and findFragmentByTag see it on the very
                // next call.
                VdsAgent.onFragmentTransactionAdd(transaction,fragment,fragment.getClass().getSimpleName() + fragment.hashCode(),transaction.add(fragment,fragment.getClass().getSimpleName() + fragment.hashCode()));
                transaction.commit();
                ((FragmentActivity) context).getSupportFragmentManager().executePendingTransactions();
            }
        }
    }
    /**
     * Same steps as the BaseDialogFragment overload, for any DialogFragment; context must again be
     * a FragmentActivity.
     */
    protected void showDialogFragment(Context context, DialogFragment fragment) {
        if (fragment == null) {
            return;
        }
        if (!fragment.isAdded()) {
            if (((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName() + fragment.hashCode()) == null) {
                FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                VdsAgent.onFragmentTransactionAdd(transaction,fragment,fragment.getClass().getSimpleName() + fragment.hashCode(),transaction.add(fragment,fragment.getClass().getSimpleName() + fragment.hashCode()));
                transaction.commit();
                ((FragmentActivity) context).getSupportFragmentManager().executePendingTransactions();
            }
        }
    }


    @Override
    public int getCurrentPosition() {
        // With no player, position, duration and buffer read as 0, rate as 1.0f, custom info as
        // null, status as STATE_ERROR and local playback as false.
        if (zenbeRixVideoPlayer != null){
            return zenbeRixVideoPlayer.getCurrentPosition();
        }else {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        if (zenbeRixVideoPlayer != null){
            return zenbeRixVideoPlayer.getDuration();
        }else {
            return 0;
        }
    }

    @Override
    public float getPlayRate() {
        if (zenbeRixVideoPlayer != null){
            return zenbeRixVideoPlayer.getPlayRate();
        }else {
            return 1.0f;
        }
    }

    @Override
    public CustomParams getCustomInfo() {
        if (zenbeRixVideoPlayer != null){
            return zenbeRixVideoPlayer.getCustomParams();
        }else {
            return null;
        }
    }

    @Override
    public PlayerStatus getPlayerStatus() {
        if (zenbeRixVideoPlayer != null){
            return zenbeRixVideoPlayer.getPlayerStatus();
        }else {
            return PlayerStatus.STATE_ERROR;
        }
    }

    @Override
    public int getBufferPercentage() {
        if (zenbeRixVideoPlayer != null){
            return zenbeRixVideoPlayer.getBufferPercentage();
        }else {
            return 0;
        }
    }

    @Override
    public boolean isPlayLocalVideo() {
        if (zenbeRixVideoPlayer != null){
            return zenbeRixVideoPlayer.isOffline();
        }else {
            return false;
        }
    }

    @Override
    public long getSurplusVideoSize() {
        // The remaining size is videoSize scaled by the unplayed fraction. For example, videoSize
        // 1000, position 30000 and duration 120000 give (1 - 0.25) * 1000 = 750. Position 0
        // returns the whole size without dividing, and missing custom info returns 0.
        if (getCustomInfo() != null){
            if (getCurrentPosition() == 0){
                return getCustomInfo().videoSize;
            }else {
                return (long) ((1 - (float)getCurrentPosition() / getDuration()) * getCustomInfo().videoSize);
            }
        }else {
            return 0;
        }
    }

    /**
     * Returns null unless overridden.
     */
    protected List<PBSession> getSessions(){
        return null;
    }

    protected abstract void exit(boolean isLandscape);

    /**
     * 处理自定义操作
     *
     * @param eventCode 操作码
     * @param bundle 携带数据
     */
    protected abstract void onCustomEvent(int eventCode, Bundle bundle);


    /**
     * The controller component must be registered, because the lookup result is cast and used
     * without a check.
     */
    protected void notifySessions(List<PBSession> sessions){
        ((ControllerComponent)componentContainer.getComponentByKey(ComponentKey.CONTROLLER_COMPONENT))
                .initSessions(sessions);
    }

    /**
     * Error events are forwarded to the components only while the container exists.
     */
    protected void onErrorEvent(int eventCode, Bundle bundle){
        if (componentContainer != null){
            componentContainer.dispatchErrorEvent(eventCode, bundle);
        }
    }

    /**
     * Does nothing unless overridden.
     */
    protected void resetVideoInfo(DirectVideoItem videoItem){

    }

    /**
     * Used by subclasses and by onSizeChanged to push play events to the components; ignored when
     * the container is null.
     */
    public void onPlayEvent(int eventCode, Bundle bundle){
        if (null != componentContainer){
            componentContainer.dispatchPlayEvent(eventCode, bundle);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only once, computing the margin on the wider or taller side that centres a 16:9
        // box. For 2400x1080 the ratio 2.22 is at least 16/9, so profiledWidth = (2400 -
        // 1080*16/9) / 2 = 240 and profiledHeight stays 0. For 1080x1920, profiledHeight = (1920 -
        // 1080/(16/9)) / 2 = 656.25. Later size changes send nothing new.
        if (!isMeasureOver){
            float meauseWidth = getMeasuredWidth();
            float meauseHeight = getMeasuredHeight();
            if (meauseWidth / meauseHeight >= (16f / 9f)){
                profiledWidth = (meauseWidth - meauseHeight * (16f / 9f)) / 2f;
            }else {
                profiledHeight = (meauseHeight - meauseWidth / (16f / 9f)) / 2f;
            }

            // The bundle carries measured width, measured height, width margin and height margin
            // as float_arg1 to float_arg4. The margin that was not computed is sent as 0.
            Bundle bundle = BundlePool.obtain();
            bundle.putFloat("float_arg1",meauseWidth);
            bundle.putFloat("float_arg2",meauseHeight);
            bundle.putFloat("float_arg3", profiledWidth);
            bundle.putFloat("float_arg4", profiledHeight);
            onPlayEvent(UIEventKey.CUSTOM_CODE_ACTIVITY_RENDER_OVER, bundle);
            isMeasureOver = true;
        }
    }

    /**
     * component事件监听入口
     */
    protected ComponentEventListener componentEventListener = new ComponentEventListener() {
        @Override
        public void onComponentEvent(int eventCode, Bundle bundle) {
            // Requests from components arrive here. Only the exit case accepts a null bundle,
            // which it treats as false. The setTaOnly, seek, rate, session, select and GT-select
            // cases read the bundle directly, so their senders must supply one.
            switch (eventCode){
                case UIEventKey.CUSTOM_CODE_REQUEST_EXIT:
                    exit(bundle == null ? false : bundle.getBoolean("bool_data"));
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_PAUSE:
                    if (zenbeRixVideoPlayer != null){
                        zenbeRixVideoPlayer.pause();
                    }
                    break;
                case UIEventKey.CUSTOM_CODE_SET_TAONLY:
                    setTaOnly(bundle.getBoolean("bool_data"));
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_PLAY:
                    if (zenbeRixVideoPlayer != null){
                        zenbeRixVideoPlayer.play();
                    }
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_SEEK:
                    // Progress is read from int_data before the player check and passed to seek
                    // unchanged.
                    int progress = bundle.getInt("int_data");
                    if (zenbeRixVideoPlayer != null){
                        zenbeRixVideoPlayer.seek(progress);
                    }
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_TAKE_SNAPSHOT:
                    // The snapshot result goes straight to the controller component, which must be
                    // registered.
                    if (zenbeRixVideoPlayer != null){
                        ((ControllerComponent) componentContainer.getComponentByKey(ComponentKey.CONTROLLER_COMPONENT)).onTakeSnapshotResult(zenbeRixVideoPlayer.takeSnapshot());
                    }
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_SET_RATE:
                    if (zenbeRixVideoPlayer != null){
                        zenbeRixVideoPlayer.setPlayRate(bundle.getFloat("float_data"));
                    }
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_REPLAY:
                    // doRePlay is empty in this class, so a replay request does nothing unless it
                    // is overridden.
                    doRePlay();
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_SWITCH_PPT_TO_VIDEO_VIEW:
                    // Layout switches are delegated to the container and skipped when it is null.
                    if (componentContainer != null){
                        componentContainer.switchPPTToVideoView();
                    }
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_SWITCH_VIDEO_TO_BIG_VIEW:
                    if (componentContainer != null){
                        componentContainer.switchVideoToBigView();
                    }
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_SWITCH_PPT_TO_BIG_VIEW:
                    if (componentContainer != null){
                        componentContainer.switchPPTToBigView();
                    }
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_SESSION:
                    doPlaySession(bundle.getString("string_data"));
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_SELECT:
                    doPlaySelect(bundle.getString("string_data"));
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_GT_SELECT:
                    doPlayGTSelect(bundle.getString("string_data"), bundle.getString("string_data1"));
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_PRE:
                    doPlayPre();
                    break;
                case UIEventKey.CUSTOM_CODE_REQUEST_PLAY_NEXT:
                    doPlayNext();
                    break;
                default:
                    // Any code not matched above is passed to onCustomEvent with its bundle
                    // untouched.
                    onCustomEvent(eventCode, bundle);
                    break;
            }
        }
    };

    /**
     * In this class each of these hooks, including doPlayComplete, only moves the video back to
     * the big view. An override that calls super keeps that step.
     */
    protected void doPlayPre(){
        if (componentContainer != null){
            componentContainer.switchVideoToBigView();
        }
    }


    protected void doPlayNext(){
        if (componentContainer != null){
            componentContainer.switchVideoToBigView();
        }
    }

    protected void doPlaySession(String time) {
        if (componentContainer != null){
            componentContainer.switchVideoToBigView();
        }
    }

    /**
     * Called from the status listener when playback completes, before the completion status is
     * dispatched.
     */
    protected void doPlayComplete() {
        if (componentContainer != null){
            componentContainer.switchVideoToBigView();
        }
    }

    protected void doPlaySelect(String quality){
        if (componentContainer != null){
            componentContainer.switchVideoToBigView();
        }
    }

    protected void doPlayGTSelect(String clarity, String clarityStr){
        if (componentContainer != null){
            componentContainer.switchVideoToBigView();
        }
    }

    protected void doRePlay() {

    }

    /**
     * Receives the bool_data flag from a CUSTOM_CODE_SET_TAONLY request.
     */
    protected abstract void setTaOnly(boolean b);

}
