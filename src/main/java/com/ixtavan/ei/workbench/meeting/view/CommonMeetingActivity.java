/*
 * Drives one screen that either creates a meeting or edits an existing one; the presence of a
 * "meetingId" intent extra selects the mode in every step that branches on it. In create mode the
 * fields start from the current user and a rounded start time. In edit mode the meeting is fetched
 * on an IO thread and the result fills the fields on the main thread. Start time, duration code,
 * speaker, attendee list and the signature window are kept in shared fields that the pickers,
 * result callbacks and request builders all read and write. Submitting validates these fields,
 * sends a create or edit request, and on success returns RESULT_OK and finishes.
 */
package com.ixtavan.ei.workbench.meeting.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.user.CurrentUserInfo;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.common.utils.PromptDialog;
import com.ixtavan.ei.library.base.TitleBarHelper;
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.workbench.R;
import com.ixtavan.ei.workbench.meeting.utils.DateUtils;
import com.ixtavan.ei.workbench.meeting.utils.InjectorUtils;
import com.ixtavan.ei.workbench.meeting.viewmodel.CommonMeetingViewModel;
import com.ixtavan.ei.workbench.meeting.vo.CreateCommonMeetingRequest;
import com.ixtavan.ei.workbench.meeting.vo.EditCommonMeetingRequest;
import com.ixtavan.ei.workbench.meeting.vo.GetMeetingMessageRequest;
import com.ixtavan.ei.workbench.meeting.vo.MeetingModel;
import com.ixtavan.ei.workbench.meeting.vo.ObtainMeetingMessageModel;
import com.ixtavan.ei.workbench.meeting.vo.SearchResultListModel;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also the click listener for every tappable row, so all row taps arrive in onClick and are told
 * apart by view id.
 */
public class CommonMeetingActivity extends
    BaseMvvmActivity<CommonMeetingViewModel> implements View.OnClickListener {

  /**
   * Request codes passed to the speaker and joiner pickers; onActivityResult compares against them
   * to tell the two results apart.
   */
  public static final int REQUEST_CODE_CHOICE_SPEAKER = 1;
  public static final int REQUEST_CODE_CHOICE_JOINER = 2;
  /**
   * Attendees shared by the grid adapter, the joiner picker (passed in as the current selection)
   * and both request builders, which serialize it to JSON.
   */
  private List<SearchResultListModel> choiceList = new ArrayList();
  private LinearLayout meetingStartLl;
  private LinearLayout meetingLongLl;
  private TextView meetingStart;
  private TextView meetingLong;
  private EditText meetingTheme;
  private LinearLayout speakerLl;
  private TextView speaker;
  private GridView attendGridView;
  private JoinerAdapter joinerAdapter;
  private LinearLayout addJoinerLl;
  private TextView addJoiner;
  private SearchResultListModel meetingSpeakerInfo;
  private TextView createTv;
  /**
   * Duration choice; its ordinal plus one is the duration code sent to the server, and getHourType
   * maps such a code back.
   */
  private HourType hourType = HourType.HALF_ONE_HOUR;
  /**
   * Set to the current moment here and then rounded in initViews; each change to it also moves
   * meetingEndTime and, where shown, the signature window.
   */
  private Date meetingBeginTime = new Date();
  private Date meetingEndTime = new Date();
  private CheckBox signSwitchIv;
  private TextView signTimeTv;
  private View lineView;
  private LinearLayout signTimeLl;
  /**
   * Signature window in epoch millis, keyed by the TimeType strings "beginTime" and "endTime"; the
   * whole map is passed into both requests.
   */
  private Map<String,Long> baseSignatureInfo = new HashMap<>();
  /**
   * Tells createTimePickerView which picker to build and which listener to attach, so it must be
   * set before each picker is created.
   */
  private TimeType currTimeType = TimeType.MEETING_BEGIN_TIME;
  /**
   * Rebuilt on every picker opening, because each picker is bound to one listener when it is
   * built.
   */
  private com.bigkoo.pickerview.view.TimePickerView pvTime;
  /**
   * Holds a validated signature start until the end picker also passes validation; only then are
   * both values written into baseSignatureInfo.
   */
  private long signatureBeginCache = 0;
  private TextView titleTextView;
  /**
   * JSON form of choiceList, rebuilt from the list each time a request is built or edit data is
   * loaded.
   */
  private String attendJoinerList;
  private LinearLayout themeContainerLl;
  // 会议创建者信息
  private SearchResultListModel originatorModel = new SearchResultListModel();
  // 加载框
  private PromptDialog mLoadingDialog;
  /**
   * Holds every network subscription made by this screen so onDestroy can cancel them together.
   */
  private final io.reactivex.disposables.CompositeDisposable mDisposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * The str values double as keys into baseSignatureInfo; MEETING_BEGIN_TIME has an empty key
     * because the meeting start is kept in its own field, not in the map.
     */
    enum TimeType {
      MEETING_BEGIN_TIME(""), SIGNATURE_BEGIN_TIME("beginTime"), SIGNATURE_END_TIME("endTime");
      public String str;
      TimeType(String str){
        this.str = str;
      }
    }

  /**
   * Opens the screen in edit mode; the speakerShowName extra later becomes the speaker's name and
   * speakerDisplayName becomes its show name, as getMeetingInfo reads them.
   */
  public static void startActivityForResult(Activity activity, String meetingId, String speakerDisplayName, String speakerShowName, int requestCode){
    Intent intent = new Intent();
    intent.putExtra("speakerDisplayName", speakerDisplayName);
    intent.putExtra("meetingId", meetingId);
    intent.putExtra("speakerShowName", speakerShowName);
    intent.setClass(activity, CommonMeetingActivity.class);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Opens the screen in create mode, since no meetingId extra is put.
   */
  public static void startActivityForResult(Activity activity, int requestCode){
    Intent intent = new Intent();
    intent.setClass(activity, CommonMeetingActivity.class);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override protected int getLayout() {
    return R.layout.activity_create_common_meeting;
  }

  @Override public View getLeftView(Context context) {
    return TitleBarHelper.INSTANCE.createBackView(context);
  }

  /**
   * Keeps a reference to the title view so getMeetingInfo can set the create or edit title after
   * the layout is built.
   */
  @Override public View getMiddleView(Context context) {
    titleTextView = new TextView(this);
    TextViewCompat.setTextAppearance(titleTextView, com.ixtavan.ei.library.R.style.TitleText);
    return titleTextView;
  }
  /**
   * Sets the title and seeds the originator or speaker data for the chosen mode; it needs
   * mLoadingDialog and the views from initViews, so onCreate calls it after initViews.
   */
  @SuppressLint("CheckResult")
  private void getMeetingInfo() {
    // A missing meetingId means create mode; the same test is repeated in onClick to pick the
    // request type.
    if (getIntent().getStringExtra("meetingId") == null){
      // 普通会议创建
      titleTextView.setText("创建普通会议");
      CurrentUserInfo currentUserInfo = AuthManager.getInstance().getCurrentUserInfo();
      originatorModel.setName(currentUserInfo.getName());
      // The show name is display name and department joined by an underscore, the same form the
      // request builders send for the originator.
      originatorModel.setShowName(currentUserInfo.getDisplayName() + "_" + currentUserInfo.getDepartment());
      originatorModel.setType(0);
    }else{
      // 普通会议编辑
      titleTextView.setText("修改普通会议");
      // The dialog stays up until getVideoMeetingMessageSuccess or getVideoMeetingMessageFailed
      // dismisses it.
      mLoadingDialog.show();
      VdsAgent.showDialog(mLoadingDialog);
      // The fetch runs on an IO scheduler and its result is delivered on the main thread, because
      // the handlers write to views; a non-zero code and a thrown error both go to the failure
      // handler.
      mDisposables.add(mViewModel.getVideoMeetingMessage(new GetMeetingMessageRequest(getIntent().getStringExtra("meetingId"), "Bearer " + AuthManager.getInstance().getAccessToken()))
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(videoMeetingMessageModelResponse -> {
            // Code 0 counts as success; any other code shows the server message through the
            // failure handler.
            if (videoMeetingMessageModelResponse.getCode() == 0){
              getVideoMeetingMessageSuccess(videoMeetingMessageModelResponse.getData());
            }else {
              getVideoMeetingMessageFailed(videoMeetingMessageModelResponse.getMsg());
            }
          }, throwable -> {
            getVideoMeetingMessageFailed(throwable.getMessage());
          }));
      // Seeded from the intent at once so an edit can be submitted without picking a speaker
      // again; type 0 is the value also given to the originator.
      meetingSpeakerInfo = new SearchResultListModel();
      meetingSpeakerInfo.setName(getIntent().getStringExtra("speakerShowName"));
      meetingSpeakerInfo.setShowName(getIntent().getStringExtra("speakerDisplayName"));
      meetingSpeakerInfo.setType(0);
    }
  }
  /**
   * Finds the views, wires listeners and sets the default start, end and signature window before
   * any data is loaded.
   */
  private void initViews() {
    themeContainerLl = findViewById(R.id.activity_create_common_theme_container_ll);
    meetingTheme = findViewById(R.id.activity_create_common_theme);
    meetingStart = findViewById(R.id.activity_create_common_date);
    meetingStartLl = findViewById(R.id.activity_create_common_meeting_date_ll);
    meetingLong = findViewById(R.id.activity_create_common_long);
    meetingLongLl = findViewById(R.id.activity_create_common_meeting_long_ll);
    speaker = findViewById(R.id.activity_create_common_speaker);
    speakerLl = findViewById(R.id.activity_create_common_meeting_speaker_ll);
    createTv = findViewById(R.id.activity_create_common_tv);
    addJoiner = findViewById(R.id.activity_create_common_joiner);
    addJoinerLl = findViewById(R.id.activity_create_common_meeting_joiner_ll);
    signSwitchIv = findViewById(R.id.activity_create_common_meeting_sign_switch_iv);
    signTimeLl = findViewById(R.id.activity_create_common_meeting_sign_time_ll);
    signTimeTv = findViewById(R.id.activity_create_common_meeting_sign_time_tv);
    lineView = findViewById(R.id.activity_create_common_meeting_line);
    attendGridView = findViewById(R.id.activity_create_common_attend_joiner_gv);
    // Created here because getMeetingInfo and the submit path show it, so both rely on initViews
    // having run first.
    mLoadingDialog = DialogUtils.INSTANCE
        .createPromptDialog(this, "加载中...",
            true, com.ixtavan.ei.library.R.drawable.library_toast_loading);

    // One column makes the grid behave as a vertical list of attendee names.
    attendGridView.setNumColumns(1);

    meetingStartLl.setOnClickListener(this);
    meetingLongLl.setOnClickListener(this);
    speakerLl.setOnClickListener(this);
    createTv.setOnClickListener(this);
    addJoinerLl.setOnClickListener(this);
    signTimeLl.setOnClickListener(this);
    // Toggling the signature switch shows or hides the signature time row and its divider and
    // swaps the check drawable; the checked state is what the request sends as 1 or 0.
    signSwitchIv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override @Instrumented public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
        if (isChecked){
          signSwitchIv.setBackgroundResource(R.drawable.workbench_ic_check_on);
          signTimeLl.setVisibility(View.VISIBLE);
          VdsAgent.onSetViewVisibility(signTimeLl, View.VISIBLE);
          lineView.setVisibility(View.VISIBLE);
          VdsAgent.onSetViewVisibility(lineView, View.VISIBLE);
        }else{
          signSwitchIv.setBackgroundResource(R.drawable.workbench_ic_check_off);
          signTimeLl.setVisibility(View.GONE);
          VdsAgent.onSetViewVisibility(signTimeLl, View.GONE);
          lineView.setVisibility(View.GONE);
          VdsAgent.onSetViewVisibility(lineView, View.GONE);
        }
      }
    });
    // Rounds the default start up to the next half hour with seconds cleared: 10:42 becomes 11:00,
    // 10:15 becomes 10:30, 10:00 becomes 10:30, and 10:30 stays 10:30.
    if (meetingBeginTime.getMinutes() > 30){
      meetingBeginTime.setMinutes(0);
      meetingBeginTime.setSeconds(0);
      meetingBeginTime.setHours(meetingBeginTime.getHours() + 1);
    }else{
      meetingBeginTime.setMinutes(30);
      meetingBeginTime.setSeconds(0);
    }
    meetingStart.setText(DateUtils.convertToString(meetingBeginTime.getTime(), "yyyy-MM-dd HH:mm"));
    // End is start plus the duration in millis; the default half hour gives 0.5 * 60 * 60 * 1000 =
    // 1,800,000 ms, and the largest choice of 8 hours gives 28,800,000, which still fits in an
    // int.
    meetingEndTime.setTime(meetingBeginTime.getTime() + (int)(hourType.getHour() * 60 * 60 * 1000));
    // Passing true derives a default signature window from the new start, so baseSignatureInfo is
    // filled before any code reads it.
    updateSignTime(true);

    // Only the after-change hook is used; the other two are required by the TextWatcher interface.
    meetingTheme.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        // Shows a toast once the theme passes 24 characters; the watcher itself does not trim the
        // text.
        if (s.length() > 24){
          ToastUtils.showToast("您最多输入25个字");
        }
      }
    });
  }

  @Override public ViewModelProvider.Factory getViewModelFactory() {
    return InjectorUtils.INSTANCE.getCommonMeetingModelFactory();
  }

  /**
   * Routes each row tap by view id to a picker, another activity, or the submit path.
   */
  @SuppressLint("CheckResult")
  @Instrumented
  @Override public void onClick(View view) {
    VdsAgent.onClick(this, view);
    int id = view.getId();
    // Starts the two-step signature flow: this picker sets the start, and its listener then opens
    // a second picker for the end.
    if (id == R.id.activity_create_common_meeting_sign_time_ll) {
        currTimeType = TimeType.SIGNATURE_BEGIN_TIME;
        pvTime = createTimePickerView();
        // Presets the picker to the stored signature start, using the "beginTime" key taken from
        // currTimeType.str.
        Calendar selectedDate = DateUtils.getCalendar(baseSignatureInfo.get(currTimeType.str));
        pvTime.setDate(selectedDate);
        pvTime.show();
    } else if (id == R.id.activity_create_common_meeting_date_ll) {
        // Hides the soft keyboard before the date picker so it is not covered by the theme field's
        // keyboard.
        showKeyboard(false);
        currTimeType = TimeType.MEETING_BEGIN_TIME;
        pvTime = createTimePickerView();
        Calendar beginCanlendar = DateUtils.getCalendar(meetingBeginTime.getTime());
        pvTime.setDate(beginCanlendar);
        pvTime.show();
    } else if (id == R.id.activity_create_common_meeting_long_ll) {
        // The duration dialog reports a HourType; a half hour is labelled in minutes and the other
        // choices in hours, such as 2.0 for TWO_HOUR, since getHour returns a float.
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setChoiceTimeListener(new TimePickerFragment.ChoiceTimeListener() {
          @Override public void onHourChange(HourType hourType) {
            CommonMeetingActivity.this.hourType = hourType;
            if (hourType == HourType.HALF_ONE_HOUR) {
              meetingLong.setText("30分钟");
            }else{
              meetingLong.setText(hourType.getHour() + "小时");
            }
            // A new duration moves only the end time; the signature window is left as it was.
            meetingEndTime.setTime(meetingBeginTime.getTime() + (int)(hourType.getHour() * 60 * 60 * 1000));
          }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        timePickerFragment.show(fragmentManager, "timePicker");
        VdsAgent.showDialogFragment(timePickerFragment, fragmentManager, "timePicker");
    } else if (id == R.id.activity_create_common_meeting_speaker_ll) {
        ChoiceSpeakerActivity.startActivityForResult(this, REQUEST_CODE_CHOICE_SPEAKER);
    } else if (id == R.id.activity_create_common_meeting_joiner_ll) {
        // Passes the current attendees so the picker can start from them; its result replaces
        // choiceList in onActivityResult.
        ChoiceJoinerActivity.startActivityForResult(this, choiceList, REQUEST_CODE_CHOICE_JOINER);
    } else if (id == R.id.activity_create_common_tv) {
        // checkWrite returns either "success" or the message to show, so the same call both gates
        // the request and supplies the toast text.
        if (checkWrite().equals("success")){
          mLoadingDialog.show();
          VdsAgent.showDialog(mLoadingDialog);
          // The request type follows the mode: no meetingId creates a meeting, otherwise the one
          // with that id is edited.
          if (getIntent().getStringExtra("meetingId") == null){
            // 创建模式
            mDisposables.add(mViewModel.createCommonMeeting(getCreateMeetingRequest())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(createCommonModelResponse -> {
                  if (createCommonModelResponse.getCode() == 0){
                    createMeetingSuccess(createCommonModelResponse.getData());
                  }else {
                    createMeetingFailed(createCommonModelResponse.getMsg());
                  }
                }, throwable -> {
                  createMeetingFailed(throwable.getMessage());
                }));
          }else {
            // 编辑模式
            mDisposables.add(mViewModel.editorCommonMeeting(getEditCommonMeetingRequest())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(editCommonMeetingResponse -> {
                  if (editCommonMeetingResponse.getCode() == 0){
                    editMeetingSuccess(editCommonMeetingResponse.getData());
                  }else {
                    editMeetingFailed(editCommonMeetingResponse.getMsg());
                  }
                }, throwable -> {
                  editMeetingFailed(throwable.getMessage());
                }));
          }
        }else {
          // Runs the checks again to get the message; they read only field state, so the result
          // matches the first call.
          ToastUtils.showToast(checkWrite());
        }
    }
  }

  /**
   * With true, rebuilds the signature window from the meeting start before showing it; with false,
   * only shows the values already in baseSignatureInfo.
   */
  private void updateSignTime(boolean needUpdate) {
    if (needUpdate) {
      // 会议在0点开始时签到时间放在开始之后，否则放在开始前半小时
      int h = DateUtils.getCalendar(meetingBeginTime.getTime()).get(Calendar.HOUR_OF_DAY);
      int m = DateUtils.getCalendar(meetingBeginTime.getTime()).get(Calendar.MINUTE);
      // A start at exactly 00:00 gives a window of 00:00 to 00:30; any other start gets the half
      // hour before it, so a 10:30 start gives 10:00 to 10:30.
      if (h == 0 && m == 0) {
        baseSignatureInfo.put(TimeType.SIGNATURE_BEGIN_TIME.str, meetingBeginTime.getTime());
        baseSignatureInfo.put(TimeType.SIGNATURE_END_TIME.str, meetingBeginTime.getTime() + 30 * 60 * 1000);
      } else {
        baseSignatureInfo.put(TimeType.SIGNATURE_BEGIN_TIME.str, meetingBeginTime.getTime() - 30 * 60 * 1000);
        baseSignatureInfo.put(TimeType.SIGNATURE_END_TIME.str, meetingBeginTime.getTime());
      }
    }
    // Shows the window as two HH:mm times joined by a dash, such as 10:00-10:30.
    signTimeTv.setText(
        DateUtils.convertToString(baseSignatureInfo.get(TimeType.SIGNATURE_BEGIN_TIME.str), "HH:mm")
            + "-"
            + DateUtils.convertToString(baseSignatureInfo.get(TimeType.SIGNATURE_END_TIME.str), "HH:mm")
    );
  }

  /**
   * Applies a picked meeting start, snapping it to a whole or half hour and refusing any time that
   * is not after now.
   */
  private OnTimeSelectListener meetingBeginListener = new OnTimeSelectListener() {
    @Override public void onTimeSelect(Date date, View v) {
        // The previous Date object is kept so it can be restored; the picked date object itself is
        // the one being rounded.
        Date previousBeginTime = meetingBeginTime;
        meetingBeginTime = date;
      boolean roundType = false;

      // Snaps the minute: 14:45 becomes 15:00 and 14:10 becomes 14:30, both marked as rounded so a
      // toast explains the snap, while 14:00 and 14:30 keep their minute with seconds cleared.
      if (meetingBeginTime.getMinutes() > 30){
          meetingBeginTime.setMinutes(0);
          meetingBeginTime.setSeconds(0);
          meetingBeginTime.setHours(meetingBeginTime.getHours() + 1);
          roundType = true;
        } else if (meetingBeginTime.getMinutes() == 0) {
          meetingBeginTime.setMinutes(0);
          meetingBeginTime.setSeconds(0);
      } else if (meetingBeginTime.getMinutes() == 30) {
        meetingBeginTime.setMinutes(30);
        meetingBeginTime.setSeconds(0);
        } else {
          meetingBeginTime.setMinutes(30);
          meetingBeginTime.setSeconds(0);
          roundType = true;
        }
      // The start must lie after the current moment. If it does not, a toast is shown, the previous
      // start is kept and the displayed start text is not updated.
      if (meetingBeginTime.after(new Date())) {
          meetingStart.setText(DateUtils.convertToString(meetingBeginTime.getTime(), "yyyy-MM-dd HH:mm"));
          meetingEndTime.setTime(meetingBeginTime.getTime() + (int)(hourType.getHour() * 60 * 60 * 1000));
          updateSignTime(true);
          if (roundType){
            ToastUtils.showToast("开始时间只能选择整点或半整点");
          }
          date.getTime();
        } else {
          ToastUtils.showToast("开始时间不得早于当前时间");
          meetingBeginTime = previousBeginTime;
        }
      }
  };

  /**
   * First step of the signature window: checks the picked start and then opens the end picker with
   * it held in signatureBeginCache.
   */
  private OnTimeSelectListener signatureBeginListener = new OnTimeSelectListener() {
    @Override public void onTimeSelect(Date date, View v) {
      // Only minutes that are multiples of 5 are accepted; the picker stays closed and nothing is
      // stored otherwise.
      if (DateUtils.getCalendar(date.getTime()).get(Calendar.MINUTE) % 5 != 0) {
        ToastUtils.showToast("分请选择5的倍数");
        return;
      }
      // 签到起始时间不得早于会议开始天
      Calendar picked = DateUtils.getCalendar(date.getTime());
      Calendar begin = DateUtils.getCalendar(meetingBeginTime.getTime());
      // Compares calendar days as year * 1000 + day of year, which orders correctly because a day
      // of year never reaches 1000; for example day 40 of a year is earlier than day 41 of the
      // same year.
      if (picked.get(Calendar.YEAR) * 1000 + picked.get(Calendar.DAY_OF_YEAR) <
          begin.get(Calendar.YEAR) * 1000 + begin.get(Calendar.DAY_OF_YEAR)) {
        ToastUtils.showToast("签到开始时间不应早于当天0点");
        return;
      }
      // 起始不得晚于会议结束
      if (DateUtils.getCalendar(date.getTime()).after(DateUtils.getCalendar(meetingEndTime.getTime()))) {
        ToastUtils.showToast("签到开始时间不应晚于会议结束时间");
        return;
      }
      // Stored only in the cache, so cancelling the end picker leaves the shown window unchanged.
      signatureBeginCache = date.getTime();
      currTimeType = TimeType.SIGNATURE_END_TIME;
      pvTime = createTimePickerView();
      pvTime.setDate(DateUtils.getCalendar(baseSignatureInfo.get(currTimeType.str)));
      pvTime.show();
    }
  };

  /**
   * Second step: checks the end against the cached start and the meeting end, then commits both
   * values at once.
   */
  private OnTimeSelectListener signatureEndListener = new OnTimeSelectListener() {
    @Override public void onTimeSelect(Date date, View v) {
      if (DateUtils.getCalendar(date.getTime()).get(Calendar.MINUTE) % 5 != 0) {
        ToastUtils.showToast("分请选择5的倍数");
        return;
      }
      // Rejects an empty window, where the start and end map to equal calendars.
      if (DateUtils.getCalendar(signatureBeginCache).equals(DateUtils.getCalendar(date.getTime()))){
        ToastUtils.showToast("签到开始时间不应等于签到结束时间");
        return;
      }
      // 起始不得晚于结束
      if (DateUtils.getCalendar(signatureBeginCache).after(DateUtils.getCalendar(date.getTime()))) {
        ToastUtils.showToast("签到开始时间不应晚于签到结束时间");
        return;
      }
      // 结束不得晚于会议结束
      if (DateUtils.getCalendar(date.getTime()).after(DateUtils.getCalendar(meetingEndTime.getTime()))) {
        ToastUtils.showToast("签到结束时间不应晚于会议结束时间");
        return;
      }
      // Both values are written only here, after every check, so the map never holds a new start
      // with an old end.
      baseSignatureInfo.put(TimeType.SIGNATURE_BEGIN_TIME.str, signatureBeginCache);
      baseSignatureInfo.put(TimeType.SIGNATURE_END_TIME.str, date.getTime());
      updateSignTime(false);
    }
  };

  /**
   * Builds a picker bound to the listener for currTimeType; each one shows year, month, day, hour
   * and minute, and no seconds.
   */
  private com.bigkoo.pickerview.view.TimePickerView createTimePickerView() {
    com.bigkoo.pickerview.view.TimePickerView timePickerView = null;
    switch (currTimeType) {
      case MEETING_BEGIN_TIME:
        // The meeting start picker has the default title size; the two signature pickers use a
        // smaller size to fit a two-line title.
        timePickerView = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, meetingBeginListener)
            .setContentTextSize(16)
            .setTitleText("会议开始时间")
            .setType(new boolean[]{true, true, true, true, true, false})
            .build();
        break;
      case SIGNATURE_BEGIN_TIME:
        timePickerView = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, signatureBeginListener)
            .setContentTextSize(16)
            .setTitleText("签到开始时间\n分请选择5的倍数")
            .setTitleSize(14)
            .setType(new boolean[]{true, true, true, true, true, false})
            .build();
        break;
      case SIGNATURE_END_TIME:
        timePickerView = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, signatureEndListener)
            .setContentTextSize(16)
            .setTitleText("签到结束时间\n分请选择5的倍数")
            .setTitleSize(14)
            .setType(new boolean[]{true, true, true, true, true, false})
            .build();
        break;
      default:
        break;
    }
    return timePickerView;
  }

  /**
   * Meeting durations in hours; the declaration order matters because the duration code sent to
   * the server is ordinal plus one.
   */
  public enum HourType {
    HALF_ONE_HOUR(0.5f), ONE_HOUR(1f), TWO_HOUR(2f), THREE_HOUR(3f), FOUR_HOUR(4f), SIX_HOUR(6f), EIGHT_HOUR(8f);
    float hour;

    HourType(float hour){
      this.hour = hour;
    }

    /**
     * Maps a server duration code back to a type: "1" gives HALF_ONE_HOUR and "7" gives
     * EIGHT_HOUR, which undoes ordinal plus one; any other string keeps the half-hour default.
     */
    public static HourType getHourType(String hour){
      HourType hourType = HourType.HALF_ONE_HOUR;
      switch (hour){
        case "1":
          hourType = HourType.HALF_ONE_HOUR;
          break;
        case "2":
          hourType = HourType.ONE_HOUR;
          break;
        case "3":
          hourType = HourType.TWO_HOUR;
          break;
        case "4":
          hourType = HourType.THREE_HOUR;
          break;
        case "5":
          hourType = HourType.FOUR_HOUR;
          break;
        case "6":
          hourType = HourType.SIX_HOUR;
          break;
        case "7":
          hourType = HourType.EIGHT_HOUR;
          break;
        default:
          break;
      }
      return hourType;
    }
    public float getHour(){
      return hour;
    }
  }

  /**
   * Checks the required fields in a fixed order and returns the first failing message, or
   * "success".
   */
  private String checkWrite(){
    if (TextUtils.isEmpty(meetingTheme.getText().toString())){
      return "请填写会议主题";
    }
    if (TextUtils.isEmpty(meetingStart.getText().toString())){
      return "请填写开始时间";
    }
    if (TextUtils.isEmpty(meetingLong.getText().toString())){
      return "请填写会议时长";
    }
    if (TextUtils.isEmpty(speaker.getText().toString())){
      return "请填写主讲人";
    }
    if (choiceList.size() < 1){
      return "请选择会议参与人";
    }
    // Both window edges are checked against the meeting end again, because a later change to the
    // start or duration moves the end without updating the window.
    if (DateUtils.getCalendar(baseSignatureInfo.get(TimeType.SIGNATURE_BEGIN_TIME.str)).after(DateUtils.getCalendar(meetingEndTime.getTime()))){
      return "签到开始时间不应晚于会议结束时间";
    }
    if (DateUtils.getCalendar(baseSignatureInfo.get(TimeType.SIGNATURE_END_TIME.str)).after(DateUtils.getCalendar(meetingEndTime.getTime()))){
      return "签到结束时间不应晚于会议结束时间";
    }
    return "success";
  }

  /**
   * Shows each attendee's show name from choiceList, one row per position.
   */
  class JoinerAdapter extends BaseAdapter {
    @Override public int getCount() {
      return choiceList.size();
    }

    /**
     * Returns the position instead of the item; callers read choiceList directly.
     */
    @Override public Object getItem(int i) {
      return i;
    }

    @Override public long getItemId(int i) {
      return i;
    }

    /**
     * Reuses recycled rows through the tag holder, so findViewById runs only when a row is first
     * inflated.
     */
    @Override public View getView(int i, View view, ViewGroup viewGroup) {
      VideoHolder holder;
      if (view == null){
        view = LayoutInflater.from(CommonMeetingActivity.this).inflate(R.layout.workbench_video_meeting_item_joiner_layout
            , viewGroup, false);
        holder = new VideoHolder();
        holder.joinerDelete = view.findViewById(R.id.item_joiner_delete);
        holder.joinerName = view.findViewById(R.id.item_joiner_name);
        view.setTag(holder);
      }else{
        holder = (VideoHolder)view.getTag();
      }
      holder.joinerName.setText(choiceList.get(i).getShowName());
      // The delete icon is always hidden, so attendees can only be changed through the joiner
      // picker.
      holder.joinerDelete.setVisibility(View.GONE);
      return view;
    }
  }

  /**
   * Takes the results of the speaker and joiner pickers; other result codes leave the current
   * values untouched.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_CHOICE_SPEAKER){
      if (resultCode == ChoiceSpeakerActivity.HAVE_SELECT){
        Bundle bundle = data.getExtras();
        // The speaker keeps the type the picker returned when its name equals the originator's
        // name, and gets type 1 otherwise.
        meetingSpeakerInfo = (SearchResultListModel)bundle.getSerializable("speakerMessage");
        // 主讲人与发起人不一致时，主讲人类型置为1
        if (meetingSpeakerInfo != null && originatorModel.getName().equals(meetingSpeakerInfo.getName())){
          speaker.setText(meetingSpeakerInfo.getShowName());
        }else if (meetingSpeakerInfo != null){
          meetingSpeakerInfo.setType(1);
          speaker.setText(meetingSpeakerInfo.getShowName());
        }
      }
    }else if (requestCode == REQUEST_CODE_CHOICE_JOINER){
      if (resultCode == ChoiceJoinerActivity.HAVE_SELECT){
        Bundle joinerBundle = data.getExtras();
        // The picker result replaces the whole list, so the joiner picker, not this screen,
        // decides the final set.
        choiceList.clear();
        choiceList.addAll((List<SearchResultListModel>)joinerBundle.getSerializable("attendJoinerList"));
        joinerAdapter.notifyDataSetChanged();

        // The summary label shows "点击添加" for none, the single name for one, and the first name
        // followed by "等" for two or more.
        switch (choiceList.size()){
          case 0:
            addJoiner.setText("点击添加");
            break;
          case 1:
            addJoiner.setText(choiceList.get(0).getShowName());
            break;
          default:
            addJoiner.setText(choiceList.get(0).getShowName() + "等");
            break;
        }
      }
    }
  }

  /**
   * Builds the create request from the field state; the start goes as an epoch millis string and
   * the duration as ordinal plus one, for example 2 for ONE_HOUR.
   */
  private CreateCommonMeetingRequest getCreateMeetingRequest() {
    CurrentUserInfo currentUserInfo = AuthManager.getInstance().getCurrentUserInfo();
    // Serialized here so the JSON reflects choiceList at the moment of submit.
    attendJoinerList = new Gson().toJson(choiceList);
    return new CreateCommonMeetingRequest(
        meetingBeginTime.getTime() + "", hourType.ordinal() + 1,
        currentUserInfo.getName(), currentUserInfo.getDisplayName() + "_" + currentUserInfo.getDepartment(),
        meetingSpeakerInfo.getName(), meetingSpeakerInfo.getShowName(),
        meetingTheme.getText().toString(), attendJoinerList, 0, signSwitchIv.isChecked() ? 1 : 0,
        baseSignatureInfo,"", "Bearer " + AuthManager.getInstance().getAccessToken());
  }

  /**
   * Same payload as the create request with the meeting id from the intent put first.
   */
  private EditCommonMeetingRequest getEditCommonMeetingRequest() {
    CurrentUserInfo currentUserInfo = AuthManager.getInstance().getCurrentUserInfo();
    attendJoinerList = new Gson().toJson(choiceList);
    return new EditCommonMeetingRequest(getIntent().getStringExtra("meetingId"),
        meetingBeginTime.getTime() + "", hourType.ordinal() + 1,
        currentUserInfo.getName(), currentUserInfo.getDisplayName() + "_" + currentUserInfo.getDepartment(),
        meetingSpeakerInfo.getName(), meetingSpeakerInfo.getShowName(),
        meetingTheme.getText().toString(), attendJoinerList, 0, signSwitchIv.isChecked() ? 1 : 0,
        baseSignatureInfo,"", "Bearer " + AuthManager.getInstance().getAccessToken());
  }
  /**
   * Fills the form from fetched meeting data, sets the shared fields from it and locks some fields
   * if the meeting has already started.
   */
  public void getVideoMeetingMessageSuccess(ObtainMeetingMessageModel obtainMeetingMessageModel) {
    if (obtainMeetingMessageModel == null){
      mLoadingDialog.dismiss();
      ToastUtils.showToast("数据获取异常");
      return;
    }
    // Formats with a two-digit year and puts "20" in front, which gives the yyyy-MM-dd HH:mm
    // layout used elsewhere for years 2000 to 2099.
    SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
    meetingTheme.setText(obtainMeetingMessageModel.getSubject());
    meetingStart.setText("20" + sdf.format(new Date(
        Long.parseLong(obtainMeetingMessageModel.getBeginTime()))));
    // Turns the duration code into a label: "1" shows 30 minutes, "2" to "5" show the code minus
    // one hours, "6" shows 6 hours and "7" shows 8 hours, which matches HourType.
    switch (obtainMeetingMessageModel.getHours()){
      case "1":
        meetingLong.setText("30分钟");
        break;
      case "6":
        meetingLong.setText(obtainMeetingMessageModel.getHours() + "小时");
        break;
      case "7":
        meetingLong.setText(String.valueOf(Integer.parseInt(obtainMeetingMessageModel.getHours()) + 1) + "小时");
        break;
      default:
        meetingLong.setText(String.valueOf(Integer.parseInt(obtainMeetingMessageModel.getHours()) - 1) + "小时");
    }
    // getHourType is static, so calling it through the current value does not depend on that
    // value.
    hourType = hourType.getHourType(obtainMeetingMessageModel.getHours());
    meetingBeginTime = new Date(Long.parseLong(obtainMeetingMessageModel.getBeginTime()));
    meetingEndTime = new Date(Long.parseLong(obtainMeetingMessageModel.getEndTime()));
    originatorModel.setName(obtainMeetingMessageModel.getOriginator());
    originatorModel.setShowName(obtainMeetingMessageModel.getOriginatorName());
    speaker.setText(obtainMeetingMessageModel.getSpeakerDisplayName());

    // Copies each attendee into choiceList, appending to whatever the list already holds.
    for (int i = 0; i < obtainMeetingMessageModel.getAttendList().length; i++) {
      SearchResultListModel attendeeListBean = new SearchResultListModel();
      attendeeListBean.setName(obtainMeetingMessageModel.getAttendList()[i].getName());
      attendeeListBean.setShowName(obtainMeetingMessageModel.getAttendList()[i].getShowName());
      attendeeListBean.setType(obtainMeetingMessageModel.getAttendList()[i].getType());
      choiceList.add(attendeeListBean);
    }
    switch (choiceList.size()){
      case 0:
        addJoiner.setText("点击添加");
        break;
      case 1:
        addJoiner.setText(choiceList.get(0).getShowName());
        break;
      default:
        addJoiner.setText(choiceList.get(0).getShowName() + "等");
        break;
    }
    attendJoinerList = new Gson().toJson(choiceList);
    joinerAdapter.notifyDataSetChanged();
    // Setting the checkbox runs its listener, so the signature row visibility follows the loaded
    // flag.
    signSwitchIv.setChecked(obtainMeetingMessageModel.getNeedSignature() == 1);
    if (obtainMeetingMessageModel.getNeedSignature() == 1) {
      baseSignatureInfo.put(TimeType.SIGNATURE_BEGIN_TIME.str, obtainMeetingMessageModel.getBaseSignatureInfo().getBeginTime());
      baseSignatureInfo.put(TimeType.SIGNATURE_END_TIME.str, obtainMeetingMessageModel.getBaseSignatureInfo().getEndTime());
      updateSignTime(false);
    }else{
      // 没有默认的签到时间
      updateSignTime(true);
    }
    // Once the start time has been reached, the theme, start, duration and speaker rows are
    // disabled and greyed; the attendee and signature rows stay editable.
    if (System.currentTimeMillis() >= Long.parseLong(obtainMeetingMessageModel.getBeginTime())){
      meetingTheme.setEnabled(false);
      themeContainerLl.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.workbench_gray_15));
      meetingStartLl.setClickable(false);
      meetingStartLl.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.workbench_gray_15));
      meetingLongLl.setClickable(false);
      meetingLongLl.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.workbench_gray_15));
      speakerLl.setClickable(false);
      speakerLl.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.workbench_gray_15));
    }
    mLoadingDialog.dismiss();
  }

  public void getVideoMeetingMessageFailed(String throwable) {
    ToastUtils.showToast(throwable);
    mLoadingDialog.dismiss();
  }

  /**
   * The base onCreate runs first, then the views are set up, the mode is applied, and the attendee
   * adapter is attached.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
    getMeetingInfo();
    // The adapter is attached only after getMeetingInfo. The edit response handler then refreshes
    // it with notifyDataSetChanged.
    joinerAdapter = new JoinerAdapter();
    attendGridView.setAdapter(joinerAdapter);
  }

  /**
   * Cancels pending subscriptions so no response handler touches views or dialogs after the screen
   * is destroyed.
   */
  @Override protected void onDestroy() {
    mDisposables.clear();
    super.onDestroy();
  }

  /**
   * Returns RESULT_OK so the caller started with startActivityForResult knows a meeting was
   * created.
   */
  public void createMeetingSuccess(MeetingModel createCommonModel) {
    mLoadingDialog.dismiss();
    ToastUtils.showToast("会议创建成功");
    // 返回会议创建成功
    setResult(RESULT_OK);
    finish();
  }

  public void createMeetingFailed(String throwable) {
    mLoadingDialog.dismiss();
    ToastUtils.showToast(throwable);
  }

  public void editMeetingFailed(String throwable){
    mLoadingDialog.dismiss();
    ToastUtils.showToast(throwable);
  }

  /**
   * Same result as creation; unlike createMeetingSuccess, no toast is shown before finishing.
   */
  public void editMeetingSuccess(MeetingModel editCommonMeetingModel) {
    mLoadingDialog.dismiss();
    setResult(RESULT_OK);
    finish();
  }

  /**
   * Row view holder kept in each row's tag by JoinerAdapter.
   */
  class VideoHolder{
    TextView joinerName;
    ImageView joinerDelete;
  }
}
