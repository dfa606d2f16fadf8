/*
 * Shows meetings from the list held by MeetingAdapter as RecyclerView rows, and lets the user join
 * a live room or open a QR code page for a meeting. Binding fills a row from the model at its
 * position. Common-type meetings get theme, originator, speaker and time, other types are blanked,
 * and the dividers, enter button and QR button follow per-item flags. The enter click picks a live
 * SDK deploy type from the current backend host and initialises the SDK. It then enters an
 * interactive or a regular room for common meetings and finally posts a meeting log through the
 * view model off the main thread. The roomListener and exitListener fields are shared by every
 * row, and the exit listener resets the crash-report scene tag set on entry.
 */
package com.ixtavan.ei.workbench.meeting.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.common.Constant;
import com.ixtavan.ei.common.data.vo.AddMeetingLogRequest;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.library.http.BackendEnv;
import com.ixtavan.ei.library.http.ENV_HOST;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.workbench.R;
import com.ixtavan.ei.workbench.meeting.view.AdapterListener;
import com.ixtavan.ei.workbench.meeting.view.MeetingQRCodeActivity;
import com.ixtavan.ei.workbench.meeting.view.VideoMeetingActivity;
import com.ixtavan.ei.workbench.meeting.viewmodel.VideoMeetingViewModel;
import com.ixtavan.ei.workbench.meeting.vo.MeetingMessageModel;
import com.baijiahulian.live.ui.LiveConstants;
import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.tencent.bugly.crashreport.CrashReport;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GoMeetingAdapter extends MeetingAdapter<GoMeetingAdapter.MeetingHolder> {

    /**
     * Hands everything to MeetingAdapter, which keeps the list, context and view model in
     * protected fields used throughout this class.
     */
    public GoMeetingAdapter(Context context, List<MeetingMessageModel> meetingList, VideoMeetingViewModel viewModel, AdapterListener listener) {
        super(context, meetingList, viewModel, listener);
    }

    @Override
    public int getItemCount() {
        // Overrides the base class, which reports zero items, so the row count follows the shared
        // list.
        return mMeetingList.size();
    }

    @Override
    public void onBindViewHolder(MeetingHolder holder, int position) {
        // Any exception in the bindings below skips the rest of this block. For example, a null
        // originator name makes split throw. The click listeners after the catch are still
        // attached.
        try {
            if (mMeetingList.get(position).getMeetingType() == VideoMeetingActivity.MEETING_COMMON_TYPE) {
                holder.meetingTheme.setText(mMeetingList.get(position).getSubject());
                // Keeps only the text before the first underscore: "abc_12" shows as "abc", and a
                // name without an underscore is shown whole.
                holder.meetingOriginator.setText("发起人: " + mMeetingList.get(position).getOriginatorName().split("_")[0]);
                holder.meetingSpeaker.setVisibility(View.VISIBLE);
                holder.meetingSpeaker.setText("主讲人: " + mMeetingList.get(position).getSpeakerDisplayName().split("_")[0]);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
                SimpleDateFormat endDate = new SimpleDateFormat("yy-MM-dd HH:mm");
                // The text shown comes from the preformatted begin and end strings, so a
                // non-numeric beginTime does not stop the bindings after this line.
                holder.meetingDate.setVisibility(View.VISIBLE);
                holder.meetingDate.setText(mMeetingList.get(position).getBeginTimeStr() + "-" + mMeetingList.get(position).getEndTimeStr());
            } else {
                // Rows are recycled, so non-common meetings clear text and hide views that an
                // earlier common meeting may have filled in.
                holder.meetingTheme.setText("");
                holder.meetingOriginator.setText("");
                holder.meetingSpeaker.setVisibility(View.GONE);
                holder.meetingDate.setVisibility(View.GONE);
            }
            // The first row shows the top divider and the last row the bottom one. A single-item
            // list shows both.
            holder.topDivider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.bottomDivider.setVisibility(position == mMeetingList.size() - 1 ? View.VISIBLE : View.GONE);
            if (mMeetingList.get(position).getIsAllowJoin()) {
                holder.enterRoom.setVisibility(View.VISIBLE);
                holder.enterRoom.setEnabled(true);
            } else {
                // INVISIBLE keeps the button's space in the layout so the row does not shift.
                // Disabling it as well keeps it from responding.
                holder.enterRoom.setVisibility(View.INVISIBLE);
                holder.enterRoom.setEnabled(false);
            }
            // Assumes the date view sits in a RelativeLayout. A different parent throws
            // ClassCastException, which the surrounding catch swallows. The params object is
            // edited in place and set back so the new margins take effect.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.meetingDate.getLayoutParams();
            // A value of 0 hides the QR button and gives the date a 10dp top and 18dp bottom
            // margin. Any other value shows the button with an 8dp top and 0dp bottom margin.
            if (mMeetingList.get(position).getQrCodeDownloadable() == 0) {
                params.topMargin = CommonUtilKt.dp2px(10.0F);
                params.bottomMargin = CommonUtilKt.dp2px(18.0F);
                holder.meetingDate.setLayoutParams(params);
                holder.downloadQRCodeTv.setVisibility(View.GONE);
            } else {
                params.bottomMargin = CommonUtilKt.dp2px(0.0F);
                params.topMargin = CommonUtilKt.dp2px(8.0F);
                holder.meetingDate.setLayoutParams(params);
                holder.downloadQRCodeTv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //进入房间
        holder.enterRoom.setOnClickListener(new View.OnClickListener() {
            // The Disposable returned by subscribe below is not kept, which is what the
            // CheckResult lint suppression covers.
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                try {
                    // Status 0 stops here with a toast, before the SDK is initialised and before
                    // any log is sent.
                    if (mMeetingList.get(position).getStatus() == 0) {
                        ToastUtils.showToast("会议还未开始,请刷新重试");
                    } else {
                        // Defaults to Test. A beta host gives Beta, a production host gives
                        // Product, and any other host stays Test. LiveSDK.init runs on each click
                        // before a room is entered.
                        LPConstants.LPDeployType lpDeployType = LPConstants.LPDeployType.Test;
                        if (BackendEnv.getInstance().getHOST() == ENV_HOST.URL_HOST_BETA) {
                            lpDeployType = LPConstants.LPDeployType.Beta;
                        } else if (BackendEnv.getInstance().getHOST() == ENV_HOST.URL_HOST_PROD) {
                            lpDeployType = LPConstants.LPDeployType.Product;
                        }
                        LiveSDK.init(lpDeployType);
                        // Only common-type meetings open a room. For other types the click still
                        // reaches the meeting log request below.
                        if (mMeetingList.get(position).getMeetingType() == VideoMeetingActivity.MEETING_COMMON_TYPE) {
                            LiveSDKWithUI.LPRoomParam roomParam = new LiveSDKWithUI.LPRoomParam();
                            roomParam.clientType = LiveConstants.ClientType.Gaotu;
                            roomParam.autoStart = true;//设置自动开始
                            LiveSDKWithUI.LiveRoomUserModel userModel = new LiveSDKWithUI.LiveRoomUserModel(mMeetingList.get(position).getUserName(), //用户名
                                            mMeetingList.get(position).getUserAvatar(), //头像地址链接
                                    String.valueOf(mMeetingList.get(position).getUserNumber()), //用户id
                                    LPConstants.LPUserType.from(mMeetingList.get(position).getUserRole()));  //用户角色
                            // A null or non-numeric room id makes parseLong throw. The catch then
                            // shows the generic error toast and no log is sent.
                            long roomId = Long.parseLong(mMeetingList.get(position).getRoomId());
                            // Video type 1 opens an interactive room, and any other value opens a
                            // regular room. If the speaker name equals the current user's name,
                            // the click returns after the toast, so no room is entered and no log
                            // is sent.
                            if (mMeetingList.get(position).getVideoType() == 1) {
                                if (TextUtils.equals(mMeetingList.get(position).getSpeakerName(), AuthManager.getInstance().getCurrentUserInfo().getName())) {
                                    ToastUtils.showToast("会议主讲人请在PC端进行直播");
                                    return;
                                }
                                LiveSDKWithUI.enterInteractiveRoom(context, roomId,
                                        mMeetingList.get(position).getSign(), userModel, roomParam, roomListener);
                                // The exit listener and the video-meeting crash scene tag are set
                                // right after entering. exitListener puts the tag back to unknown
                                // when the room is left.
                                LiveSDKWithUI.setRoomExitListener(exitListener);
                                CrashReport.setUserSceneTag(context, Constant.BUGLY_TAG_VIDEO_MEETING);
                            } else {
                                LiveSDKWithUI.enterRoom(context, roomId, mMeetingList.get(position).getSign(), userModel, roomParam, roomListener);
                                LiveSDKWithUI.setRoomExitListener(exitListener);
                                CrashReport.setUserSceneTag(context, Constant.BUGLY_TAG_VIDEO_MEETING);
                            }
                        }
                        // Sends the meeting id with the bearer access token. The request runs on
                        // the IO scheduler and is observed on the main thread. Its result is
                        // ignored and errors are only printed.
                        viewModel.addMeetingLog(new AddMeetingLogRequest(mMeetingList.get(position).getId(), "Bearer " + AuthManager.getInstance().getAccessToken()))
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(e -> {

                                }, Throwable::printStackTrace);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in the click path, including SDK errors and bad room ids, ends
                    // in this generic toast.
                    ToastUtils.showToast("系统出现错误，请稍后再试");
                }
            }
        });


        //下载二维码
        holder.downloadQRCodeTv.setOnClickListener(v -> {
            // Opens the QR code screen for the meeting at the position captured when this row was
            // bound.
            MeetingQRCodeActivity.start(context,mMeetingList.get(position).getId());
        });
    }

    @Override
    public MeetingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the XML root's layout_ attributes are not applied.
        // RecyclerView supplies default layout params instead.
        View view = View.inflate(context, R.layout.workbench_item_go_meeting, null);

        return new MeetingHolder(view);
    }

    /**
     * Looks up each child view once when the row is created, so binding only sets values.
     */
    class MeetingHolder extends RecyclerView.ViewHolder {
        TextView meetingTheme;
        TextView meetingDate;
        TextView meetingOriginator;
        ImageView enterRoom;
        TextView meetingSpeaker;
        RelativeLayout contentRL;
        TextView downloadQRCodeTv;
        View topDivider, bottomDivider;

        MeetingHolder(View itemView) {
            super(itemView);
            meetingTheme = itemView.findViewById(R.id.tv_meeting_theme);
            meetingDate = itemView.findViewById(R.id.tv_meeting_open_date);
            meetingOriginator = itemView.findViewById(R.id.tv_meeting_originator);
            meetingSpeaker = itemView.findViewById(R.id.tv_meeting_speaker);
            enterRoom = itemView.findViewById(R.id.tv_meeting_enter_common_room);
            contentRL = itemView.findViewById(R.id.item_surface_rl);
            downloadQRCodeTv = itemView.findViewById(R.id.item_meeting_room_download_qrcode_btn);
            topDivider = itemView.findViewById(R.id.item_meeting_top_divider);
            bottomDivider = itemView.findViewById(R.id.item_meeting_bottom_divider);
        }
    }

    /**
     * All callbacks are empty, so loading progress and room-entry errors reported by the SDK are
     * not acted on here.
     */
    private LiveSDKWithUI.RoomEnterListener roomListener = new LiveSDKWithUI.RoomEnterListener() {
        @Override
        public void onLoading() {

        }
        @Override
        public void onLoadingComplete() {

        }

        public void onLoadingError(int code, String msg) {

        }
        @Override
        public void onError(String msg) {

        }
    };

    private LiveSDKWithUI.RoomExitListener exitListener = new LiveSDKWithUI.RoomExitListener() {
        @Override
        public void onRoomExit(Context context, LiveConstants.ExitCallback listener) {
            // Calls the SDK's exit callback so the room closes, then resets the crash scene tag
            // set when the room was entered.
            listener.exit();
            CrashReport.setUserSceneTag(context,Constant.BUGLY_TAG_UNKNOWN);
        }
    };
}
