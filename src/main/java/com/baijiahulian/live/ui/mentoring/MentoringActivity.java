/*
 * Runs a student's live-class screen on top of MentoringActivity2: creation shows only a loading
 * fragment, and each room-state change builds the self-video, audio-panel and controller
 * fragments, registers a brush callback and subscribes to login conflicts. Room events arrive
 * through the overridden callbacks and swap panels in and out: the waiting view, a draw board
 * opened from a player snapshot on a brush grant, mic-roll and read-aloud panels, announcements,
 * and the feedback and menu dialogs. Several callbacks use controllerFragment, selfVideoFragment
 * or audioPanelPresenter without checks, so they expect onRoomStateChanged to have run first.
 * Finishing either goes straight through or waits for an external exit listener to call back.
 */
package com.baijiahulian.live.ui.mentoring;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.DrawableRes;
import com.baijiahulian.live.ui.HubbleParams;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.LiveCallbacks;
import com.baijiahulian.live.ui.LiveConstants;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.announcement.AnnouncementPresenterImpl;
import com.baijiahulian.live.ui.announcement.AnnouncementZFragment;
import com.baijiahulian.live.ui.base.BaseFragment;
import com.baijiahulian.live.ui.drawboard.DrawBoardFragment;
import com.baijiahulian.live.ui.drawboard.DrawBoardPresenterImpl;
import com.baijiahulian.live.ui.feedback.FeedbackDialogFragment;
import com.baijiahulian.live.ui.feedback.FeedbackPresenterImpl;
import com.baijiahulian.live.ui.loading.LoadingFragment;
import com.baijiahulian.live.ui.loading.LoadingPresenterImpl;
import com.baijiahulian.live.ui.mentoring.audiopanel.AudioPanelFragment;
import com.baijiahulian.live.ui.mentoring.audiopanel.AudioPanelPresenterImpl;
import com.baijiahulian.live.ui.mentoring.controller.ControllerFragment;
import com.baijiahulian.live.ui.mentoring.controller.ControllerPresenterImpl;
import com.baijiahulian.live.ui.mentoring.selfvideo.PermissionGuideDialog;
import com.baijiahulian.live.ui.mentoring.selfvideo.SelfVideoFragment;
import com.baijiahulian.live.ui.mentoring.selfvideo.SelfVideoPresenterImpl;
import com.baijiahulian.live.ui.mentoring.setting.ExtraMenuDialog;
import com.baijiahulian.live.ui.mentoring.setting.MentoringSettingPresenterImpl;
import com.baijiahulian.live.ui.microll.MicrollPresenter;
import com.baijiahulian.live.ui.microll.MicrophoneView;
import com.baijiahulian.live.ui.microphone.VoiceMicrophoneFragment;
import com.baijiahulian.live.ui.startalk.StartTalkFragment;
import com.baijiahulian.live.ui.startalk.StartTalkPresenterImpl;
import com.baijiahulian.live.ui.utils.ColorUtils;
import com.baijiahulian.live.ui.utils.DisposableUtils;
import com.baijiahulian.live.ui.utils.ViewUtils2;
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment;
import com.valravia.android.zenberix_basesdk.util.BitmapUtil;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPCommendModel;
import com.zenberix.livecore.models.LPDotInfo;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPShortResult;
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.models.imodels.ILoginConflictModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo;
import com.zenberix.livecore.utils.DeviceInfoUtil;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;

public class MentoringActivity extends MentoringActivity2 {
  /**
   * Permission list passed to the request in onBroadcast when storage writing is not yet granted.
   */
  private static String[] storagePermissions =
      { "android.permission.WRITE_EXTERNAL_STORAGE" };

  private FrameLayout playerContainer; 
  private FrameLayout mentorContainer; 
  private FrameLayout controllerContainer; 
  private FrameLayout eyeCareContainer; 
  private FrameLayout drawBoardContainer; 

  private ConstraintLayout rootLayout; 
  private ConstraintLayout toolbarLayout; 
  private ConstraintLayout waitingLayout; 
  private ImageView stateImage; 
  private TextView stateText; 

  private MaterialDialog exitDialog; 
  /**
   * True while a draw board fragment is up. It stops toggleControllerVisibility, and on a brush
   * revoke it decides between hiding the board and naming the user.
   */
  private boolean drawBoardShown; 
  /**
   * Set from the controller's visibility after each toggle: true when the toggle left the
   * controller not visible.
   */
  private boolean controllerVisible; 
  /**
   * Gate for snapshots on broadcast. True lets the next onBroadcast take one, and false marks one
   * as in progress. The permission and no-player paths set it back, and saveSnapshot resets it.
   */
  private boolean snapshotPending = true; 

  private SelfVideoFragment selfVideoFragment; 
  private DrawBoardFragment drawBoardFragment; 
  private AudioPanelFragment audioPanelFragment; 
  private ControllerFragment controllerFragment; 
  private DrawBoardPresenterImpl drawBoardPresenter; 
  private AudioPanelPresenterImpl audioPanelPresenter; 

  private LiveConstants.BrushCallback brushCallback; 
  /**
   * Last brush grant received, kept so that a later empty order can say whose brush was taken
   * back.
   */
  private LPResRoomBrushAuthInfo brushAuthInfo; 
  /**
   * Disposed before each resubscribe and in onDestroy, so at most one login-conflict subscription
   * is live.
   */
  private Disposable loginConflictSubscription; 
  /**
   * Non-null exactly while a mic-roll panel is attached; onMicrollStart and onMicrollEnd use it as
   * the open/closed mark.
   */
  private BaseFragment microllFragment;
  /**
   * Non-null while the read-aloud panel is attached, from handleStartTalk until onClassEnd.
   */
  private StartTalkFragment startTalkFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Only the loading fragment is added here, with the room id, sign, code and user held by the
    // superclass. The other panels are built only in onRoomStateChanged.
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_mentoring);
    initView();
    LoadingFragment loadingFragment = new LoadingFragment();
    bindPresenter(loadingFragment, new LoadingPresenterImpl(loadingFragment, roomId, sign, roomCode, user));
    FragmentManager fm = getSupportFragmentManager();
    // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
    // cost of it not being restored.
    fm.beginTransaction()
        .add(IdRes.loading_container, loadingFragment)
        .commitAllowingStateLoss();
    // The external iframe handler, when one is set, is told about the activity once its views and
    // loading panel exist.
    if (LiveCallbacks.iframeHandler != null) {
      LiveCallbacks.iframeHandler.onActivityCreated(this);
    }
  }

  private void applyFullscreenFlags(Window window) {
    // ORs onto the current flags so flags set elsewhere stay. On API 16 and above the layout flags
    // let content draw under the hidden bars and keep the layout stable when the bars reappear.
    int flags = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }
    window.getDecorView().setSystemUiVisibility(flags);
  }

  private void onToolbarClick(View v) {
    // Tapping the toolbar shows or hides the controller, unless a draw board is up.
    toggleControllerVisibility();
  }

  /**
   * The views are only looked up here, so this must run before any other method touches them. The
   * waiting and info backgrounds come from the skin manager so a skin can replace them.
   */
  private void initView() {
    playerContainer = findViewById(IdRes.player_container);
    mentorContainer = findViewById(IdRes.mentor_container);
    controllerContainer = findViewById(IdRes.controller_container);
    eyeCareContainer = findViewById(IdRes.eye_care_container);
    toolbarLayout = findViewById(IdRes.toolbar_layout);
    toolbarLayout.setOnClickListener(this::onToolbarClick);
    rootLayout = findViewById(IdRes.root_layout);
    waitingLayout = findViewById(IdRes.waiting_layout);
    waitingLayout.setBackgroundDrawable(SkinManager.getInstance().getDrawable(DrawableRes.bg_waiting));
    stateImage = findViewById(IdRes.state_image);
    stateText = findViewById(IdRes.state_text);
    LinearLayout infoLayout = findViewById(IdRes.info_layout);
    infoLayout.setBackgroundDrawable(SkinManager.getInstance().getDrawable(DrawableRes.bg_info_layout));
    drawBoardContainer = findViewById(IdRes.draw_board_container);
  }

  @Override
  public void onMicrophoneToggled(boolean open) {
    // The eye-care overlay is shown tinted while the microphone is open and set GONE when it
    // closes. showExtraMenu reads this visibility to report eye care as on.
    if (open) {
      eyeCareContainer.setVisibility(View.VISIBLE);
      eyeCareContainer.setBackgroundColor(ColorUtils.getEyeCareColor(30));
    } else {
      eyeCareContainer.setVisibility(View.GONE);
    }
  }

  @Override
  public void setBrushAuthInfo(LPResRoomBrushAuthInfo authInfo) {
    brushAuthInfo = authInfo;
  }

  /**
   * Removes the board fragment and clears the presenter and flag, so the next grant builds a new
   * board. With no board attached, it only hides the container and clears the fields.
   */
  public void hideDrawBoard() {
    drawBoardContainer.setVisibility(View.GONE);
    if (drawBoardFragment != null) {
      FragmentManager fm = getSupportFragmentManager();
      fm.beginTransaction()
          .remove(drawBoardFragment)
          .commitAllowingStateLoss();
      drawBoardFragment = null;
    }
    drawBoardPresenter = null;
    drawBoardShown = false;
  }

  @Override
  public void onBroadcast(final String cdnUrl) {
    super.onBroadcast(cdnUrl);
    // Returns early while an earlier snapshot is still pending, so at most one is taken at a time.
    if (!snapshotPending) {
      return;
    }
    snapshotPending = false;
    // Snapshots are taken only above API 21. On 21 and lower nothing happens and the flag stays
    // cleared, so later broadcasts also return early.
    if (Build.VERSION.SDK_INT > 21) {
      // 0 is PackageManager.PERMISSION_GRANTED. Without write access, the permission is requested
      // and the flag is restored so the next broadcast tries again.
      if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
        ActivityCompat.requestPermissions(this, storagePermissions, 3);
        snapshotPending = true;
      } else if (playerContainer.getChildAt(0) instanceof LPPlayerView) {
        UIToastUtil.getInstance().showToast(this, getResources().getString(StringRes.snapshot_saving));
        ((LPPlayerView) playerContainer.getChildAt(0)).takeSnapshot(bitmap -> saveSnapshot(cdnUrl, bitmap));
      } else {
        snapshotPending = true;
        UIToastUtil.getInstance().showToast(this, getResources().getString(StringRes.snapshot_unavailable));
      }
    }
  }

  protected void toggleControllerVisibility() {
    // Taps do nothing while a draw board is shown.
    if (drawBoardShown) {
      return;
    }
    // Flips between VISIBLE and INVISIBLE. A container left GONE by onRecordingStarted counts as
    // not visible and becomes VISIBLE.
    controllerContainer.setVisibility(
        controllerContainer.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    controllerVisible = controllerContainer.getVisibility() != View.VISIBLE;
  }

  @Override
  public void onRecordingStarted() {
    super.onRecordingStarted();
    controllerContainer.setVisibility(View.GONE);
  }

  @Override
  public void handleBrushAuthChange(LPResRoomBrushAuthInfo authInfos) {
    // An empty order means the teacher took brushes back. A non-empty one lists the users now
    // holding one.
    if (authInfos.order.size() == 0) { 
      if (brushAuthInfo == null) {
        return;
      }
      // Walks the previous holders. If a board is open, the first pass hides it, and because
      // hideDrawBoard clears drawBoardShown the remaining entries fall to the name toast. Names
      // come from the audio panel presenter, which exists only after onRoomStateChanged.
      for (int i = 0; i < brushAuthInfo.order.size(); i++) {
        if (drawBoardShown) {
          UIToastUtil.getInstance().showToast(this, "老师收回了画笔");
          hideDrawBoard();
        } else {
          UIToastUtil.getInstance().showToast(this, "老师收回了"
              + audioPanelPresenter.getNameByUserId(brushAuthInfo.order.get(i)) + "画笔");
        }
      }
    } else {
      for (int i = 0; i < authInfos.order.size(); i++) {
        // The current user's id in the list opens a draw board from a player snapshot; any other
        // id only gets a toast naming that user.
        if (authInfos.order.get(i).equals(getLiveRoom().getCurrentUser().getUserId())) {
          onTeacherGrantedDraw();
        } else {
          UIToastUtil.getInstance().showToast(this, "老师给了"
              + audioPanelPresenter.getNameByUserId(authInfos.order.get(i)) + "画笔");
        }
      }
    }
    // Stored after both branches, so an empty order also replaces the saved list, and a second
    // empty order then walks an empty list and shows nothing.
    this.brushAuthInfo = authInfos;
  }

  @Override
  public void onRoomStateChanged() {
    super.onRoomStateChanged();
    if (roomParam != null && roomParam.reportConfig != null) {
      getLiveRoom().getHubbleManager();
    }
    // Each call builds fresh fragments, which replace any earlier ones in their containers.
    View loading = findViewById(IdRes.loading_container);
    // Hides the loading container; nothing in this class shows it again.
    loading.setVisibility(View.GONE);
    selfVideoFragment = new SelfVideoFragment();
    bindPresenter(selfVideoFragment, new SelfVideoPresenterImpl(selfVideoFragment));
    audioPanelFragment = new AudioPanelFragment();
    // Kept in a field because handleBrushAuthChange looks up user names through it.
    audioPanelPresenter = new AudioPanelPresenterImpl(audioPanelFragment);
    bindPresenter(audioPanelFragment, audioPanelPresenter);
    controllerFragment = new ControllerFragment();
    bindPresenter(controllerFragment, new ControllerPresenterImpl());
    FragmentManager fm = getSupportFragmentManager();
    fm.beginTransaction()
        .replace(IdRes.self_video_container, selfVideoFragment)
        .replace(IdRes.audio_panel_container, audioPanelFragment)
        .replace(IdRes.controller_container, controllerFragment)
        .commitAllowingStateLoss();
    // Recomputes pendingState from the measured widths. The dialogs opened later pass it as their
    // width argument.
    updateDrawBoardPosition();
    if (mainPresenter != null) {
      mainPresenter.subscribe();
    }
    if (LiveCallbacks.brushCallbackRegistry != null) {
      // One callback instance is kept and registered on each room-state change, and onDestroy
      // unregisters that same instance.
      if (brushCallback == null) {
        brushCallback = new LiveConstants.BrushCallback() {};
      }
      LiveCallbacks.brushCallbackRegistry.register(brushCallback);
    }
    // Drops any earlier login-conflict subscription so repeated room-state changes do not stack
    // handlers.
    DisposableUtils.dispose(loginConflictSubscription);
    loginConflictSubscription = getLiveRoom().getObservableOfLoginConflict()
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeWith(new LPErrorPrintSubscriber<ILoginConflictModel>() {
          @Override
          public void call(ILoginConflictModel iLoginConflictModel) {
            // With an external listener, exiting waits for it to call exit(); without one, the
            // activity exits at once.
            if (LiveCallbacks.loginConflictListener != null) {
              LiveCallbacks.loginConflictListener.onLoginConflict(MentoringActivity.this,
                  iLoginConflictModel.getConflictEndType(), new LiveConstants.ExitCallback() {
                    @Override
                    public void exit() {
                      exitActivity();
                    }
                  });
            } else {
              exitActivity();
            }
          }
        });
  }

  @Override
  public void onTimeUp() {
    // feedbackFragment is a superclass field. The presenter routes back through this activity, and
    // the dialog's width argument is pendingState as last computed in onRoomStateChanged.
    feedbackFragment = new FeedbackDialogFragment();
    FeedbackPresenterImpl presenter = new FeedbackPresenterImpl(feedbackFragment);
    presenter.setRouter(this);
    Bundle bundle = new Bundle();
    bundle.putInt("profiled_screen_dialog_width", pendingState);
    feedbackFragment.setArguments(bundle);
    bindPresenter(feedbackFragment, presenter);
    showDialogFragment(feedbackFragment);
  }

  @Override
  public void showExtraMenu() {
    // Calls onRecordingStarted, which in this class hides the controller before the menu appears.
    onRecordingStarted();
    ExtraMenuDialog dialog = new ExtraMenuDialog();
    MentoringSettingPresenterImpl presenter = new MentoringSettingPresenterImpl(dialog);
    Bundle bundle = new Bundle();
    bundle.putBoolean("menu_feedback", true);
    // Eye care counts as on only when the overlay exists and is VISIBLE, matching
    // onMicrophoneToggled.
    bundle.putBoolean("is_open_eye_care",
        eyeCareContainer != null && eyeCareContainer.getVisibility() == View.VISIBLE);
    bundle.putInt("profiled_screen_dialog_width", pendingState);
    dialog.setArguments(bundle);
    dialog.setActivity(this);
    bindPresenter(dialog, presenter);
    showDialogFragment(dialog);
  }

  @Override
  public void onIframeMessage(LPJsonModel jsonModel) {
    super.onIframeMessage(jsonModel);
    // A "close" operation fills only the key, value, operation, session and room fields. Other
    // operations also add data, class id, iframe URL, cache flag, room numbers and public params.
    LPCommendModel commendModel = new LPCommendModel();
    commendModel.iFrameData = jsonModel.data;
    if (getLiveRoom().getCurrentUser() != null) {
      commendModel.groupId = getLiveRoom().getCurrentUser().groupId;
    }
    // Under the MENTORING template, isParentRoom is forced to true whatever the room reports.
    commendModel.isParentRoom = getLiveRoom().isParentRoom();
    if (LiveSDK.templateType == LPConstants.ClassTemplateType.MENTORING) {
      commendModel.isParentRoom = true;
    }
    // These reads sit outside the try below. A message without a "value" object, "operation" or
    // "key" makes Gson return null and the next call throws, so neither the handler nor the report
    // runs.
    commendModel.value = jsonModel.data.get("value").getAsJsonObject().toString();
    commendModel.session = getMainSession();
    commendModel.operation = jsonModel.data.get("value").getAsJsonObject().get("operation").getAsString();
    commendModel.key = jsonModel.data.get("key").getAsString();
    if (!commendModel.operation.equals("close")) {
      if (jsonModel.data.get("value").getAsJsonObject().get("data") != null) {
        commendModel.data = jsonModel.data.get("value").getAsJsonObject().get("data").getAsJsonObject().toString();
      }
      // class_id is read only for the Gsx client type.
      if (getClientType() == LiveConstants.ClientType.Gsx) {
        commendModel.classId = jsonModel.data.get("class_id").getAsString();
      }
      // A missing iframeUrl becomes an empty string.
      commendModel.iframeUrl = jsonModel.data.get("value").getAsJsonObject().get("iframeUrl") == null ? ""
          : jsonModel.data.get("value").getAsJsonObject().get("iframeUrl").getAsString();
      commendModel.isCache = jsonModel.isCache;
      commendModel.roomNum = getRoomNumber();
      commendModel.subRoomNum = getSubRoomNumber();
      // Called with empty width and height, so the params hold "iframeWidth=&iframeHeight=".
      commendModel.publicParams = buildIframeParams("", "");
    }
    // The handler gets the model before the switch below fills questionId.
    if (LiveCallbacks.iframeHandler != null) {
      LiveCallbacks.iframeHandler.onCommend(this, commendModel);
    }
    try {
      // Each iframe type carries its question id under a different field
      switch (commendModel.key) {
        case "iframe_operation_selectionCard":
          commendModel.questionId = jsonModel.data.get("value").getAsJsonObject().get("data").getAsJsonObject().get("answerSheetNumber").getAsString();
          break;
        case "iframe_operation_survey":
          commendModel.questionId = jsonModel.data.get("value").getAsJsonObject().get("data").getAsJsonObject().get("quizItemId").getAsString();
          break;
        case "iframe_operation_preClassQuiz":
          commendModel.questionId = jsonModel.data.get("value").getAsJsonObject().get("data").getAsJsonObject().get("quizId").getAsString();
          break;
        case "iframe_operation_voiceQuiz":
          commendModel.questionId = jsonModel.data.get("value").getAsJsonObject().get("data").getAsJsonObject().get("voiceItemId").getAsString();
          break;
        case "iframe_operation_interactiveQuiz":
          commendModel.questionId = jsonModel.data.get("value").getAsJsonObject().get("data").getAsJsonObject()
              .get("coursewareOpenRecordNumber").getAsString();
          break;
        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached for every message that got past the reads above, close operations included. It
    // reports under a fixed event id, with the key as question_type and the operation as action.
    HashMap<String, String> params = HubbleParams.create();
    String questionId = commendModel.questionId;
    params.put("biz_question_id", questionId != null ? questionId : "");
    params.put("question_type", commendModel.key);
    params.put("action", commendModel.operation);
    getLiveRoom().getHubbleManager().onFrameEventReport("5563767981828096", params);
  }

  @Override
  public void onRoomEnded() {
    super.onRoomEnded();
    onRecordingStarted();
    // Builds a dot-info record for this room, user and session; titleType is "0" and the title
    // comes from resources.
    LPDotInfo dotInfo = new LPDotInfo();
    dotInfo.partnerId = getLiveRoom().getPartnerId();
    dotInfo.roomId = String.valueOf(getLiveRoom().getRoomId());
    dotInfo.title = getString(StringRes.dot_info_title);
    dotInfo.userNumber = getLiveRoom().getCurrentUser().getNumber();
    dotInfo.titleType = String.valueOf(0);
    dotInfo.sessionId = getMainSession();
    getLiveRoom().setLiveDotInfo(dotInfo).subscribe(new LPErrorPrintSubscriber<LPShortResult>() {
      @Override
      public void call(LPShortResult shortResult) {
        // errNo 0 counts as success and triggers onStateReset, which also retries recording
        // through the controller. Any other errNo, or an error, only shows the failure toast.
        if (shortResult.errNo == 0) {
          UIToastUtil.getInstance().showToast(MentoringActivity.this, getResources().getString(StringRes.dot_info_success));
          onStateReset();
        } else {
          UIToastUtil.getInstance().showToast(MentoringActivity.this, getResources().getString(StringRes.dot_info_failed));
        }
      }

      @Override
      public void onError(Throwable e) {
        UIToastUtil.getInstance().showToast(MentoringActivity.this, getResources().getString(StringRes.dot_info_failed));
      }
    });
  }

  @Override
  public void onStateReset() {
    super.onStateReset();
    // Dereferences controllerFragment with no check, so onRoomStateChanged must have run first.
    controllerFragment.retryRecord();
  }

  @Override
  public void onRoomReset() {
    super.onRoomReset();
    // Guarded, unlike onStateReset, so a reset before onRoomStateChanged does nothing here beyond
    // the superclass.
    if (controllerFragment != null) {
      controllerFragment.hideAnnouncementIcon();
    }
  }

  @Override
  public void onStreamStopped() {
    super.onStreamStopped();
    // With an exit listener, finish() routes the exit through it and no dialog is shown.
    if (LiveCallbacks.roomExitListener != null) {
      finish();
    } else if (exitDialog == null || !exitDialog.isShowing()) {
      exitDialog = new MaterialDialog.Builder(this)
          .title(getString(StringRes.exit_dialog_title))
          .content(getString(StringRes.exit_dialog_content))
          .contentColor(ContextCompat.getColor(this, ColorIds.exit_dialog_content_color))
          .positiveColor(ContextCompat.getColor(this, ColorIds.exit_dialog_positive_color))
          .positiveText(getString(StringRes.exit_dialog_confirm))
          .negativeColor(ContextCompat.getColor(this, ColorIds.exit_dialog_negative_color))
          .negativeText(getString(StringRes.exit_dialog_cancel))
          .onPositive(this::onExitDialogConfirm)
          .onNegative((dialog, which) -> dialog.dismiss())
          .build();
      Window window = exitDialog.getWindow();
      if (window != null) {
        // Set before show so the dialog window does not take input focus. The fullscreen flags are
        // then applied to the dialog's own decor view.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        applyFullscreenFlags(window);
      }
      exitDialog.show();
    }
  }

  @Override
  public void hideWaitingView() {
    super.hideWaitingView();
    waitingLayout.setVisibility(View.GONE);
  }

  @Override
  public void showWaitingView(LPConstants.WaitType type) {
    // The image tag works as a marker. It starts as the default tag and only Teacher_Not_In_Class
    // changes it, and the image choice after the switch reads it back.
    super.showWaitingView(type);
    waitingLayout.setVisibility(View.VISIBLE);
    ViewUtils2.applyWaitingBackground(waitingLayout);
    ViewUtils2.applyWaitingTextStyle(this, stateText);
    int defaultTag = StringRes.state_tag_default;
    stateImage.setTag(getString(defaultTag));
    // Hidden for every type here; the code below only picks which drawable it holds.
    stateImage.setVisibility(View.GONE);
    switch (type) {
      case Teacher_Not_In_Class:
        stateImage.setTag(getString(StringRes.state_tag_teacher_absent));
        stateText.setText(StringRes.waiting_teacher_hint);
        break;
      case Live_Over:
        stateText.setText(getString(StringRes.class_over_hint));
        break;
      case Teacher_Leave_Class:
        stateText.setText(getString(StringRes.class_over_hint));
        break;
      case Teacher_Enter_Class:
        stateText.setText(StringRes.waiting_teacher_hint);
        break;
      case Connect_Video:
        stateText.setText(getString(StringRes.video_connecting_hint));
        break;
      case Teacher_OpenVideo:
        stateText.setText(getString(StringRes.video_connecting_hint));
        break;
      case Teacher_Close_Video:
        // Reads mainPresenter without a check. While media plays the text is left as it was;
        // otherwise both inner paths set the same waiting hint.
        if (!mainPresenter.isPlayingMedia()) {
          if (!mainPresenter.isAudioOn() && !mainPresenter.isVideoOn()) {
            stateText.setText(StringRes.waiting_teacher_hint);
            break;
          }
          stateText.setText(StringRes.waiting_teacher_hint);
        }
        break;
      case Teacher_Open_AV:
        stateText.setText(StringRes.waiting_teacher_hint);
        break;
      case Teacher_Close_Av:
        stateText.setText(StringRes.waiting_teacher_hint);
        break;
      case Wait_Teacher_Open_AV:
        stateText.setText(StringRes.waiting_teacher_hint);
        break;
      case Wait_Teacher_Open_Video:
        stateText.setText(StringRes.waiting_teacher_hint);
        break;
      case Switch_Class:
        stateText.setText(getString(StringRes.switch_class_hint));
        break;
      case Refresh_Class:
        stateText.setText(getString(StringRes.refresh_class_hint));
        break;
      default:
        break;
    }
    // Images are set only without an external skin and when ViewUtils2 allows it. The default tag
    // also resets the waiting background, while the absent tag swaps only the icon.
    if (!SkinManager.getInstance().isExternalSkin() && ViewUtils2.canApplyDefaultImage(stateImage)) {
      if (stateImage.getTag().equals(getString(defaultTag))) {
        stateImage.setImageResource(DrawableRes.ic_waiting_default);
        waitingLayout.setBackgroundDrawable(SkinManager.getInstance().getDrawable(DrawableRes.bg_waiting));
      } else {
        stateImage.setImageResource(DrawableRes.ic_teacher_absent);
      }
    }
  }

  @Override
  public void showPermissionGuide() {
    // Not cancelable; its ok() callback reruns checkMediaPermissions.
    PermissionGuideDialog dialog = new PermissionGuideDialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(false);
    dialog.show();
    dialog.setCallback(new PermissionGuideDialog.PermissionCallback() {
      @Override
      public void ok() {
        checkMediaPermissions();
      }
    });
  }

  @Override
  public void checkMediaPermissions() {
    // Granted permissions are acted on at once. Missing ones are collected and asked for together
    // in one request at the end.
    ArrayList<String> missingPermissions = new ArrayList<>();
    if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == 0) {
      onMicPermissionGranted();
    } else {
      missingPermissions.add("android.permission.RECORD_AUDIO");
    }
    if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0) {
      // Read as (neither brand) OR (API above 23). A checked brand on API 23 goes to the probe; on
      // API 24 it is granted directly.
      if (!"vivo".equals(DeviceInfoUtil.getDeviceBrand())
          && !"OPPO".equals(DeviceInfoUtil.getDeviceBrand()) || Build.VERSION.SDK_INT > 23) {
        onCameraPermissionGranted();
      } else {
        // On older vivo/OPPO devices, probe the camera before treating it as available
        Camera camera = null;
        boolean cameraAvailable = true;
        try {
          // Opening the camera and writing back its own parameters throws when the camera is not
          // usable, which reports it as denied.
          camera = Camera.open();
          camera.setParameters(camera.getParameters());
        } catch (Exception e) {
          cameraAvailable = false;
          onCameraPermissionDenied();
        } finally {
          if (camera != null) {
            camera.release();
          }
          if (cameraAvailable) {
            onCameraPermissionGranted();
          }
        }
      }
    } else {
      missingPermissions.add("android.permission.CAMERA");
    }
    // toArray(new String[0]) sizes the array to the list; with nothing missing, no request is
    // made.
    if (missingPermissions.size() > 0) {
      requestMediaPermissions(missingPermissions.toArray(new String[0]));
    }
  }

  private void saveSnapshot(final String path, final Bitmap bitmap) {
    // Reset first so the next broadcast may snapshot again whether saving works or not. The bitmap
    // is recycled at the end and must not be used after this.
    snapshotPending = true;
    if (BitmapUtil.saveImage(this, path, bitmap, Bitmap.CompressFormat.JPEG)) {
      UIToastUtil.getInstance().showToast(this, getResources().getString(StringRes.snapshot_save_success));
    } else {
      UIToastUtil.getInstance().showToast(this, getResources().getString(StringRes.snapshot_save_failed));
    }
    bitmap.recycle();
  }

  private void onExitDialogConfirm(MaterialDialog dialog, DialogAction which) {
    finish();
  }

  private void updateDrawBoardPosition() {
    // Integer arithmetic on measured widths. For example, a toolbar of 1200 and a root of 1000
    // give (1200 - 1000) / 2 + 1000 / 4 = 100 + 250 = 350. Before layout, or with a view missing,
    // both widths are 0 and so is the result.
    pendingState = (getToolbarWidth() - getRootWidth()) / 2 + getRootWidth() / 4;
  }

  private int getRootWidth() {
    return rootLayout != null ? rootLayout.getMeasuredWidth() : 0;
  }

  private int getToolbarWidth() {
    return toolbarLayout != null ? toolbarLayout.getMeasuredWidth() : 0;
  }

  private String getRoomNumber() {
    // 0 when there is no room or config. With parentRoomInfo set, the id two levels down is used;
    // otherwise the room's own id is used.
    return String.valueOf(getLiveRoom() == null || getLiveRoom().getEnterRoomConfig() == null ? 0 : getLiveRoom().getEnterRoomConfig().parentRoomInfo != null ? getLiveRoom().getEnterRoomConfig().parentRoomInfo.parentRoomInfo.roomId : getLiveRoom().getEnterRoomConfig().roomInfo.roomId);
  }

  private String getSubRoomNumber() {
    // The current room's own id, or 0 when the room, its config or roomInfo is missing.
    return String.valueOf(getLiveRoom() == null || getLiveRoom().getEnterRoomConfig() == null || getLiveRoom().getEnterRoomConfig() == null || getLiveRoom().getEnterRoomConfig().roomInfo == null ? 0 : getLiveRoom().getEnterRoomConfig().roomInfo.roomId);
  }

  public String buildIframeParams(String w, String h) {
    // Builds a query string with a fixed role, client and type, and an empty user number becomes
    // "0". For example, sub room 12, room 34 and empty w and h give
    // "userNumber=0&subRoomNumber=12&roomNumber=34&role=student&client=android&iframeWidth=&iframeHeight=&type=live".
    // Values are appended without URL encoding.
    String userNumber = user.getNumber();
    StringBuilder sb = new StringBuilder();
    if (TextUtils.isEmpty(userNumber)) {
      userNumber = "0";
    }

    sb.append("userNumber=");
    sb.append(userNumber);
    sb.append("&");
    sb.append("subRoomNumber");
    sb.append("=");
    sb.append(getSubRoomNumber());
    sb.append("&");
    sb.append("roomNumber");
    sb.append("=");
    sb.append(getRoomNumber());
    sb.append("&");
    sb.append("role");
    sb.append("=");
    sb.append("student");
    sb.append("&");
    sb.append("client");
    sb.append("=");
    sb.append("android");
    sb.append("&");
    sb.append("iframeWidth");
    sb.append("=");
    sb.append(w);
    sb.append("&");
    sb.append("iframeHeight");
    sb.append("=");
    sb.append(h);
    sb.append("&");
    sb.append("type");
    sb.append("=");
    sb.append("live");
    return sb.toString();
  }

  private void postDrawBoard(Bitmap bitmap) {
    // Posted to the main looper so the fragment transaction and view changes run on the UI thread,
    // whichever thread delivers the snapshot.
    new Handler(Looper.getMainLooper()).post(() -> showDrawBoard(bitmap));
  }

  private void showDrawBoard(Bitmap bitmap) {
    // Acts as a toggle. With no board attached it builds one sized to the container's measured
    // size; with one attached it hides it instead.
    if (drawBoardFragment == null || !drawBoardFragment.isAdded()) {
      drawBoardContainer.setVisibility(View.VISIBLE);
      drawBoardFragment = new DrawBoardFragment();
      drawBoardFragment.setBoardSize(drawBoardContainer.getMeasuredWidth(),
          drawBoardContainer.getMeasuredHeight());
      // The board gets Bitmap.createBitmap(bitmap) as its background, and the snapshot is recycled
      // once the transaction is queued.
      drawBoardFragment.setBackgroundBitmap(Bitmap.createBitmap(bitmap));
      drawBoardPresenter = new DrawBoardPresenterImpl(drawBoardFragment);
      bindPresenter(drawBoardFragment, drawBoardPresenter);
      FragmentManager fm = getSupportFragmentManager();
      fm.beginTransaction()
          .add(IdRes.draw_board_container, drawBoardFragment)
          .commitAllowingStateLoss();
      // Hides the controller and sets drawBoardShown, which freezes toolbar toggling until
      // hideDrawBoard runs.
      onRecordingStarted();
      drawBoardShown = true;
      bitmap.recycle();
    } else {
      hideDrawBoard();
    }
  }

  public void onTeacherGrantedDraw() {
    // No toast and no snapshot unless the first child of the player container is a player view.
    if (!(playerContainer.getChildAt(0) instanceof LPPlayerView)) {
      return;
    }
    UIToastUtil.getInstance().showToast(MentoringActivity.this, "老师给了你画笔");
    ((LPPlayerView)playerContainer.getChildAt(0)).takeSnapshot(this::postDrawBoard);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters the same callback instance registered in onRoomStateChanged and clears it, so no
    // second unregister follows.
    DisposableUtils.dispose(loginConflictSubscription);
    if (LiveCallbacks.brushCallbackRegistry != null && brushCallback != null) {
      LiveCallbacks.brushCallbackRegistry.unregister(brushCallback);
      brushCallback = null;
    }
  }

  @Override
  public void clearPlayerContainer() {
    playerContainer.removeAllViews();
  }

  @Override
  public void finish() {
    // With an exit listener, the real finish waits until it calls exit().
    // MentoringActivity.super.finish() there skips this override and so avoids a loop. The
    // listener path releases resources, while the direct path clears the global holders instead.
    if (LiveCallbacks.roomExitListener != null) {
      LiveCallbacks.roomExitListener.onRoomExit(this, new LiveConstants.ExitCallback() {
        @Override
        public void exit() {
          closeAllStreams();
          releaseResources();
          MentoringActivity.super.finish();
        }
      });
    } else {
      closeAllStreams();
      clearGlobalHolders();
      super.finish();
    }
  }


  @Override
  public void showAnnouncement() {
    // Hides the controller first, and passes pendingState as the dialog width like the other
    // dialogs.
    onRecordingStarted();
    AnnouncementZFragment fragment = AnnouncementZFragment.newInstance();
    Bundle bundle = new Bundle();
    bundle.putInt("profiled_screen_dialog_width", pendingState);
    fragment.setArguments(bundle);
    bindPresenter(fragment, new AnnouncementPresenterImpl(fragment));
    showDialogFragment(fragment);
  }

  /**
   * The teacher starts a mic roll: the voice panel, or the video-speak panel for a video roll,
   * runs on its own presenter until the roll ends.
   */
  @Override
  public void onMicrollStart(int type, String microllId) {
    // A second start while a roll panel is attached is ignored.
    if (microllFragment != null) return;
    // The Video type gets the video-speak panel and any other type gets the voice panel. Both are
    // MicrophoneViews and are cast to BaseFragment for the transaction.
    MicrophoneView view = type == LPConstants.MicrollType.Video.getType()
        ? new VideoSpeakFragment() : new VoiceMicrophoneFragment();
    microllFragment = (BaseFragment) view;
    bindPresenter(view, new MicrollPresenter(view, type, microllId));
    getSupportFragmentManager().beginTransaction().add(IdRes.microll_container, microllFragment)
        .commitAllowingStateLoss();
  }

  @Override
  public void onMicrollEnd(LPRoomMicrollEndModel m) {
    // The end model is not read. The panel is removed only if one is attached, and the field is
    // cleared so the next start can add one.
    if (microllFragment == null) return;
    getSupportFragmentManager().beginTransaction().remove(microllFragment).commitAllowingStateLoss();
    microllFragment = null;
  }

  /** The teacher's read-aloud invitation opens the read-aloud panel, until the class ends. */
  @Override
  public void handleStartTalk(LPJsonModel jsonModel) {
    // Repeat invitations are ignored while the panel is attached. The presenter starts knowing
    // whether audio is already attached to the recorder.
    if (startTalkFragment != null) return;
    startTalkFragment = new StartTalkFragment();
    bindPresenter(startTalkFragment,
        new StartTalkPresenterImpl(startTalkFragment, getLiveRoom().getRecorder().isAudioAttached()));
    getSupportFragmentManager().beginTransaction().add(IdRes.start_talk_container, startTalkFragment)
        .commitAllowingStateLoss();
  }

  @Override
  public void onClassEnd() {
    // Only the read-aloud panel is removed; the other panels stay.
    if (startTalkFragment == null) return;
    getSupportFragmentManager().beginTransaction().remove(startTalkFragment).commitAllowingStateLoss();
    startTalkFragment = null;
  }

  @Override
  public void onAnnouncementReceived(IAnnouncementModel iAnnouncementModel) {
    // Announcements that arrive before the controller exists are dropped.
    if (controllerFragment != null) {
      controllerFragment.showAnnouncement(iAnnouncementModel);
    }
  }

  @Override
  public void onCameraPermissionGranted() {
    // Both fragments are used without checks, so the grant must come after onRoomStateChanged.
    selfVideoFragment.showPreview();
    controllerFragment.markToggleOpen();
  }

  @Override
  public void onCameraPermissionDenied() {
    // Same precondition as the grant: both fragments must already exist.
    selfVideoFragment.hidePreview();
    controllerFragment.markToggleClosed();
  }

  @Override
  public void setFullScreenView(View playerView) {
    // Cleared first so the player view is the only child, at index 0, where onBroadcast and
    // onTeacherGrantedDraw look for it.
    playerContainer.removeAllViews();
    playerContainer.addView(playerView);
  }

  @Override
  public void setSelfVideoVisible(boolean visible) {
    // Guarded, unlike the permission callbacks, so it does nothing before the self-video fragment
    // exists.
    if (selfVideoFragment != null) {
      if (visible) {
        selfVideoFragment.showPreview();
      } else {
        selfVideoFragment.hidePreview();
      }
    }
  }

  @Override
  protected void onMicPermissionGranted() {
    // Publishing starts only if the recorder is not already publishing; audio is attached on every
    // grant.
    selfVideoFragment.showVolumeView();
    if (!getLiveRoom().getRecorder().isPublishing()) {
      getLiveRoom().getRecorder().publish();
    }
    getLiveRoom().getRecorder().attachAudio();
  }

  @Override
  protected void onMicPermissionDenied() {
    // Guarded, so a denial before the self-video fragment exists does nothing here.
    if (selfVideoFragment != null) {
      selfVideoFragment.hideVolumeView();
    }
  }

  @Override
  public void onRemoteMessage(String message) {}
}
