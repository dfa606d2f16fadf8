/*
 * Adds team-specific behaviour to the session message screen: the member count in the title, the @
 * button for ordinary teams, a check on whether sending is allowed, and a banner (TeamPointView)
 * that shows the team's current point message with its author and content. On start it fills
 * PointManager's per-team point cache, either with an incremental query from a stored time or with
 * a full fetch. It then reads the time at which the user last closed the banner from their member
 * extension. It compares that time with the point time in the team's server extension to decide
 * whether the banner shows. Closing the banner writes a new close time into the member extension,
 * and the view is hidden only once that write succeeds. EventBus point and revoke events, plus a
 * member observer that turns changes to the current user's membership into point events, drive
 * refreshes; onDestroy releases the observer, the EventBus registration and the Rx subscriptions.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.event.MessageRevokeEvent;
import com.ixtavan.ei.common.event.PointOrNotEvent;
import com.ixtavan.ei.common.utils.ParseUtil;
import com.ixtavan.ei.common.utils.StringUtils;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.FragmentUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.repo.PointApiRepository;
import com.ixtavan.ei.message.data.vo.ChangedPointInfo;
import com.ixtavan.ei.message.data.vo.QueryPointList;
import com.ixtavan.ei.message.data.vo.TeamMemberPointCloseTime;
import com.ixtavan.ei.message.data.vo.TeamPoint;
import com.ixtavan.ei.message.session.PointChanged;
import com.ixtavan.ei.message.session.PointManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.demo.session.extension.EmoticonAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.TeamSecretConfigHelper;
import com.netease.nim.uikit.business.session.module.list.TeamPointView;
import com.netease.nim.uikit.business.team.activity.AdvancedTeamInfoActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TeamMessageFragment extends MessageFragment {

    /**
     * Title view for the "(N)" member count, filled by setTeamMemberCount. It is assigned in
     * initView, so setTeam must not run before initView.
     */
    private TextView teamMemberCount;
    /**
     * Set by setTeam, or loaded lazily from the team provider by isAllowSendMessage while still
     * null.
     */
    private Team team;
    /**
     * Computed once in initView from sessionId. When true, the @ button stays hidden, no point
     * query runs and showTeamPointView never makes the banner visible.
     */
    private boolean isAllMembersTeam = false;

    /**
     * Banner for the team point; initView gives its close icon and its body separate click
     * handlers.
     */
    private TeamPointView messageTeamPointView;
    /**
     * Kept so onDestroy can cancel a full or incremental point query that is still in flight; each
     * new query overwrites the reference.
     */
    private Disposable queryPointDisposable;
    private Disposable queryChangedPointDisposable;

    /**
     * The point the banner was last filled from by showTeamView. saveTeamMemberExtension uses it
     * for the close time, and doPointEvent and setPointViewByRevokeMsg use it to match events.
     * Only the no-argument setTeamPointViewGone clears it.
     */
    private TeamPoint currentTeamPoint;
    /**
     * Marks that the banner should come back the next time showTeamPointView runs, for example
     * after multi-select ends or after a delayed restore. Each path that hides the banner for good
     * resets it to false.
     */
    private boolean needRestoreTeamPointView = false;

    /* --------------------------------------生命周期相关---------------------------------------------------*/

    @Override
    public void setIsMoreSelect(boolean isMoreSelect) {
        // Entering multi-select hides a visible banner with INVISIBLE and remembers to restore it.
        // Leaving multi-select calls showTeamPointView, which re-shows the banner only if that
        // flag is set and the view still holds a name and content.
        super.setIsMoreSelect(isMoreSelect);
        if (isMoreSelect) {
            if (messageTeamPointView != null
                    && messageTeamPointView.getVisibility() == View.VISIBLE) {
                needRestoreTeamPointView = true;
                messageTeamPointView.setVisibility(View.INVISIBLE);
            }
        } else {
            showTeamPointView();
        }
    }

    @Override
    protected void inflateTitleLayout(FrameLayout titleContainer) {
        // Inflates the team title layout into the container supplied by the base fragment.
        LayoutInflater.from(getContext()).inflate(R.layout.message_team_middle_title, titleContainer);
    }

    @Override
    protected void initView() {
        super.initView();
        teamMemberCount = rootView.findViewById(R.id.messsage_middle_title_member_count1);
        // All-members teams keep the @ button and its spacer hidden; every other team shows them.
        // Each visibility change is also reported to VdsAgent.
        isAllMembersTeam = MessageHelper.isAllMembersTeam(sessionId);
        if (!isAllMembersTeam) {
            View rbAt = rootView.findViewById(R.id.message_rb_at);
            rbAt.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rbAt, View.VISIBLE);
            View rbAtSpace = rootView.findViewById(R.id.message_rb_at_space);
            rbAtSpace.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rbAtSpace, View.VISIBLE);
        }

        messageTeamPointView = rootView.findViewById(R.id.messageTeamPointView);
        //关闭按钮的点击事件
        ImageView messageTeamPointGone = messageTeamPointView.findViewById(R.id.messageTeamPointGone);
        // Closing does not hide the banner at once. It fetches the user's member extension, adds a
        // close time to it, and hides the banner only after the server accepts the update.
        messageTeamPointGone.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            getTeamMemberExtension(sessionId, NimUIKit.getAccount());
        });
        //跳转上团贯点页面的点击事件
        messageTeamPointView.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            // isFastClick drops rapid repeat taps so the point page does not open twice; the page
            // receives the team id under team_id.
            if (CommonUtilKt.isFastClick()) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            ARouter.getInstance().build("/message/point")
                    .withString("team_id", sessionId)
                    .navigation(activity);
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // onDestroy unregisters this same observer instance. The isRegistered check stops EventBus
        // from throwing if initData runs again on an instance that is already registered.
        registerObserver(true);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Blog.d("MessageFragment", "initData sessionId:" + sessionId);
        // Only ordinary teams start the point query chain; all-members teams show a label instead
        // and never load a banner.
        if (!isAllMembersTeam) {
            queryTeamPoint(sessionId);
        } else {
            View messageAllMembersTeamLabel = rootView.findViewById(R.id.messageAllMembersTeamLabel);
            messageAllMembersTeamLabel.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(messageAllMembersTeamLabel, View.VISIBLE);
        }
    }

    private void registerObserver(boolean register) {
        // Passing true adds teamUpdateObserver to the SDK's member update stream, and passing
        // false removes the same instance.
        NIMClient.getService(TeamServiceObserver.class).observeMemberUpdate(teamUpdateObserver, register);
    }

    /**
     * Turns any update to the current user's own membership into a PointOrNotEvent with pointOrNot
     * true and no message ids. doPointEvent handles that event by re-running queryTeamPoint for
     * the team, while updates for other members are only logged.
     */
    private Observer<List<TeamMember>> teamUpdateObserver = new Observer<List<TeamMember>>() {
        @Override
        public void onEvent(List<TeamMember> teamMembers) {
            if (teamMembers != null && teamMembers.size() > 0) {
                for (int i = 0; i < teamMembers.size(); i++) {
                    TeamMember teamMember = teamMembers.get(i);
                    if (teamMember != null) {
                        String account = teamMember.getAccount();
                        if (account.equals(NimUIKit.getAccount())) {
                            //当前用户的群成员信息有更新
                            EventBus.getDefault().post(new PointOrNotEvent(true, teamMember.getTid(), 0, ""));
                        }
                        Blog.d("MessageFragment", "teams teamUpdateObserver teamMember.getTid():" + teamMember.getTid());
                    } else {
                        Blog.e("MessageFragment", "teams teamUpdateObserver teamMember==null");
                    }
                }
            }
        }
    };


    /**
     * --------------------------------------获取初始化的team信息---------------------------------------------------*
     */
    //从服务端获取群信息
    private void queryTeam(String teamId, long teamMemberClosePointTime) {
        // Last step of the chain. It reads the team's server extension, parses its "point" entry
        // as a TeamPoint and decides visibility against the close time passed in. A missing
        // extension, missing key, null value or unparsable JSON returns early and leaves the
        // banner as it is.
        if (sessionType != SessionTypeEnum.Team || TextUtils.isEmpty(teamId)) {
            Blog.e("MessageFragment", "queryTeamExtension params are not right!");
            return;
        }
        NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int i, Team team, Throwable throwable) {
                if (i == ResponseCode.RES_SUCCESS) {
                    String extServer = team.getExtServer();
                    HashMap<String, Object> hashMap = StringUtils.getExtension(extServer);
                    if (hashMap == null) {
                        return;
                    }
                    boolean containsKey = hashMap.containsKey("point");
                    if (containsKey) {
                        Object closeTimeObject = hashMap.get("point");
                        if (closeTimeObject != null) {
                            String closeTime = closeTimeObject.toString();
                            TeamPoint teamPoint;
                            try {
                                Gson gson = new Gson();
                                teamPoint = gson.fromJson(closeTime, TeamPoint.class);
                                Blog.d("MessageFragment", "queryTeamExtension teamPointJson：" + closeTime);
                            } catch (Exception e) {
                                teamPoint = null;
                                e.printStackTrace();
                            }
                            if (teamPoint == null) {
                                return;
                            }
                            // Hide when the user has a close time or the point time is not
                            // positive, unless that close time is positive and earlier than the
                            // point time. Example: close 300 with point 200 hides, while close 100
                            // with point 200 shows, as a newer point. With no stored close time
                            // (DEFAULT_LONG_VALUE), point 200 shows and point 0 hides.
                            long teamPointTime = teamPoint.getTime();
                            Blog.d("MessageFragment", "queryTeamExtension teamPointTime：" + teamPointTime +
                                    " \nteamMemberClosePointTime" + teamMemberClosePointTime);
                            //显示条件：1：没有关闭过上团贯点，正常显示； 2：关闭过，上团贯点的时间比关闭上团贯点的时间大则显示，反之不展示
                            if (((teamMemberClosePointTime != ParseUtil.DEFAULT_LONG_VALUE) || (teamPointTime <= 0))
                                    && !(teamMemberClosePointTime > 0 && teamMemberClosePointTime < teamPointTime)) {
                                setTeamPointViewGone();
                            } else {
                                Blog.d("MessageFragment", "FIRST：" + (teamMemberClosePointTime == ParseUtil.DEFAULT_LONG_VALUE) +
                                        " \nSECOND:" + (teamMemberClosePointTime > 0 && teamMemberClosePointTime < teamPointTime));
                                showTeamView(teamId, teamPoint);
                            }
                        }
                    }
                } else {
                    Blog.e("MessageFragment", "queryTeamExtension failed, code=" + i);
                }
                if (throwable != null) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * --------------------------------------针对用户的人员配置---------------------------------------------------*
     */
    private void queryTeamMemberClosePointTime(String teamId) {
        // Runs after the point cache is updated and fetches the current user's member record in
        // this team. Only onSuccess continues the chain; a failure or exception just logs and
        // leaves the banner unchanged.
        String account = NimUIKit.getAccount();
        Blog.d("MessageFragment", "queryTeamMemberClosePointTime teamId:" + teamId + " account:" + account);
        NIMClient.getService(TeamService.class).queryTeamMember(teamId, account)
                .setCallback(new RequestCallback<TeamMember>() {
                    @Override
                    public void onSuccess(TeamMember teamMember) {
                        Blog.d("MessageFragment", "queryTeamMemberClosePointTime onSuccess");
                        queryTeamMemberClosePointTimeSuccess(teamId, teamMember);
                    }

                    @Override
                    public void onFailed(int code) {
                        Blog.d("MessageFragment", "queryTeamMemberClosePointTime onFailed code:" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                        Blog.d("MessageFragment", "queryTeamMemberClosePointTime onException");
                    }
                });

    }

    private void queryTeamMemberClosePointTimeSuccess(String teamId, TeamMember teamMember) {
        // A null member stops the chain here, so the banner keeps its current state.
        if (teamMember == null) {
            Blog.d("MessageFragment", "queryTeamMemberClosePointTime teamMember == null");
            return;
        }
        Map<String, Object> teamMemberExtension = teamMember.getExtension();
        // A member with no extension has never closed a point: the team's point shows.
        if (teamMemberExtension == null) {
            Blog.d("MessageFragment", "teamMemberExtension teamMemberExtension == null");
            queryTeam(teamId, ParseUtil.DEFAULT_LONG_VALUE);
            return;
        }
        // Stays DEFAULT_LONG_VALUE when the extension has no "point" key, which queryTeam treats
        // as never closed.
        long teamMemberClosePointTime = ParseUtil.DEFAULT_LONG_VALUE;
        try {
            Blog.d("MessageFragment", "teamMemberExtension:" + teamMemberExtension.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The value is the JSON that saveTeamMemberExtension writes, for example
        // {"closedPointTime":"500"}, and Gson reads it into TeamMemberPointCloseTime. Only
        // JsonSyntaxException is caught, and a value that fails to parse stops the chain without
        // querying the team.
        if (teamMemberExtension.containsKey("point")) {
            String closeTime = String.valueOf(teamMemberExtension.get("point"));
            Blog.d("MessageFragment", "teamMemberExtension.containsKey(pointKey)" + closeTime);
            TeamMemberPointCloseTime closedTime = null;
            try {
                Gson gson = new Gson();
                closedTime = gson.fromJson(closeTime, TeamMemberPointCloseTime.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (closedTime == null) {
                Blog.d("MessageFragment", "closedTime == null");
                return;
            }
            teamMemberClosePointTime = closedTime.getClosedPointTime();
            Blog.d("MessageFragment", "queryTeamMemberClosePointTime teamMemberClosePointTime:" + teamMemberClosePointTime);
            queryTeam(teamId, teamMemberClosePointTime);
        } else {
            queryTeam(teamId, teamMemberClosePointTime);
        }
    }

    private void getTeamMemberExtension(String teamId, String account) {
        // Reads the latest member extension before writing, so its other keys are kept and only
        // "point" is replaced; a null extension starts from an empty map. If the member is null or
        // the query fails, nothing is written and the banner stays.
        NIMClient.getService(TeamService.class).queryTeamMember(teamId, account)
                .setCallback(new RequestCallback<TeamMember>() {
                    @Override
                    public void onSuccess(TeamMember teamMember) {
                        Blog.d("MessageFragment", "getTeamMemberExtension onSuccess");
                        if (teamMember != null) {
                            Map<String, Object> teamMemberExtension = teamMember.getExtension();
                            if (teamMemberExtension == null) {
                                saveTeamMemberExtension(teamId, new HashMap<>());
                            } else {
                                saveTeamMemberExtension(teamId, teamMemberExtension);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        Blog.d("MessageFragment", "queryTeamMemberClosePointTime onFailed code:" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                        Blog.d("MessageFragment", "queryTeamMemberClosePointTime onException");
                    }
                });
    }

    /**
     * --------------------------------------上团贯点的显示逻辑---------------------------------------------------*
     */
    private void showTeamView(String teamId, TeamPoint teamPoint) {
        Blog.d("MessageFragment", "showTeamView:" + teamPoint);
        // The client id locates the message and imCode identifies the author. If any of the three
        // values is empty, the banner is left unchanged and currentTeamPoint keeps its old value.
        String cId = teamPoint.getCId();
        String sId = String.valueOf(teamPoint.getSId());
        String imCode = teamPoint.getImCode();
        if (TextUtils.isEmpty(cId) || TextUtils.isEmpty(sId) || TextUtils.isEmpty(imCode)) {
            Blog.e("MessageFragment", "showTeamView method params are not right!" +
                    "  messageClientId:" + cId +
                    " messageServerId:" + sId +
                    " pointCreateImCode:" + imCode);
            return;
        }
        // Set before the asynchronous user lookup, so closing the banner and matching events
        // already refer to this point even if the lookup fails and the banner text is not updated.
        currentTeamPoint = teamPoint;
        NimUIKit.getUserInfoProvider().getUserInfo(imCode, new SimpleCallback<UserInfo>() {
            @Override
            public void onResult(boolean success, UserInfo user, int code) {
                // The callback can arrive after the fragment is gone or without a user. Either
                // case stops here, so the content of a point whose author cannot be resolved is
                // never loaded.
                if (!FragmentUtil.isSafeFragment(TeamMessageFragment.this) || user == null) {
                    return;
                }
                String name = user.getName();
                Blog.d("MessageFragment", "getUserInfo name " + name);
                queryPointMessages(teamId, teamPoint, cId, name);
            }
        });
    }


    private void queryPointMessages(String teamId, TeamPoint teamPoint, String messageClientId, String nick) {
        // The author name is shown first; an empty name leaves the previous name in place while
        // the content lookup continues.
        if (!TextUtils.isEmpty(nick)) {
            messageTeamPointView.setNameAndVisible(nick);
        }
        // Looks the message up by client id, first locally and then on the server, passing the
        // point's message time; the callback may run after the fragment is gone, hence the check.
        MessageHelper.queryOneMessageFromLocalAndServer(messageClientId, teamId, SessionTypeEnum.Team,
                teamPoint.getMsgTime(), replyMsg -> {
                    if (!FragmentUtil.isSafeFragment(TeamMessageFragment.this)) {
                        return;
                    }
                    Blog.d("MessageFragment", "replyMsg == null " + (replyMsg == null));
                    // A message that cannot be found is shown as revoked text rather than hiding
                    // the banner.
                    if (replyMsg == null) {
                        messageTeamPointView.setContentAndVisible(getString(R.string.this_message_has_been_revoke));
                        return;
                    }
                    Blog.d("MessageFragment", "replyMsg.getMsgType():" + replyMsg.getMsgType());
                    Blog.d("MessageFragment", "replyMsg.getAttachment():" + (replyMsg.getAttachment() instanceof EmoticonAttachment));
                    String digest = MessageHelper.getMsgDigestInSession(replyMsg);
                    // Sticker digests are set as plain text. Other digests go through MoonUtil,
                    // which renders emoji codes as bottom-aligned images in the content view.
                    if (MessageHelper.isStickerMessage(replyMsg)) {
                        Blog.d("MessageFragment", "msgContent EmoticonAttachment:" + digest);
                        messageTeamPointView.setContentAndVisible(digest);
                    } else {
                        Blog.d("MessageFragment", "msgContent others:" + digest);
                        MoonUtil.identifyFaceExpression(requireContext(), messageTeamPointView.findViewById(R.id.messageTeamPointContent), digest, 0.36f, ImageSpan.ALIGN_BOTTOM);
                    }
                });
    }

    /**
     * --------------------------------------上团贯点初始化时的查询逻辑---------------------------------------------------*
     */
    private void queryTeamPoint(String teamId) {
        //1:调用查询上团贯列表的接口，或者是查询最新的结果
        //2:在接口的返回中获得查询时间
        //3:更新群贯点列表
        //拿到群贯点的Map
        HashMap<String, PointChanged> hashMap = PointManager.getInstance().getPointMap(teamId);
        // The cache maps client message ids to points, plus one extra entry under
        // "time_saved_for_query_time_key" that holds the point whose update time is sent by the
        // next incremental query.
        Blog.d("MessageFragment", "queryTeamPoint teamId:" + teamId + " query_time_key:" + hashMap.containsKey("time_saved_for_query_time_key"));
        Blog.d("MessageFragment", "queryTeamPoint teamId:" + teamId + hashMap.toString());
        //如果map里面含有查询时间的值，那用时间查询变化的上团贯点
        if (hashMap.containsKey("time_saved_for_query_time_key")) {
            //拿到查询时间的实体，若有，则查询变化的上团贯点列表
            PointChanged pointChanged = hashMap.get("time_saved_for_query_time_key");
            Blog.d("MessageFragment", "query_time_key hashMap.size():" + hashMap.size());
            // The incremental query runs only when the time entry is non-null and the map has
            // fewer than 202 entries, that is, at most 200 points plus the time entry. Otherwise
            // clearPointMap is called and the list is fetched in full.
            if (pointChanged != null && hashMap.size() < 202) {
                //查询变化的上团贯点
                Blog.d("MessageFragment", "hashMap.size< 202 queryChangedPointList");
                queryChangedPointList(teamId, pointChanged.getUpdateTime(), hashMap);

            } else {
                //清空数据，然后重新查询
                Blog.d("MessageFragment", "hashMap.size >= 202 clearPointMap queryPointList");
                PointManager.getInstance().clearPointMap();
                queryPointList(teamId);
            }
        } else {
            //重新查询群贯点列表
            Blog.d("MessageFragment", "don't have query_time_key hashMap.size():" + hashMap.size());
            PointManager.getInstance().clearPointMap();
            queryPointList(teamId);
        }
    }

    private void queryChangedPointList(String teamId, Long queryTime, HashMap<String, PointChanged> hashMap) {
        // Merges server changes into the map passed in: deleted 1 removes the point by client id,
        // deleted 0 adds or replaces it, and any other value is ignored. observeOn puts the map
        // edits and the member query on the main thread while the request runs on io; an error
        // only logs and starts no member query.
        queryChangedPointDisposable = PointApiRepository.Companion.getInstance()
                .queryChangedPointList(teamId, queryTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(queryChangedPointList -> {
                    //将每条上团贯点的内容放入群贯点Map中
                    if (queryChangedPointList == null) {
                        return;
                    }
                    List<PointChanged> pointList = queryChangedPointList.getPointChangedList();
                    Blog.d("MessageFragment", "queryChangedPointList pointList:" + pointList);
                    // An empty change list leaves the cache and its time entry untouched, but the
                    // close time is still checked again, so the banner is re-evaluated either way.
                    if (pointList.size() > 0) {
                        for (int i = 0; i < pointList.size(); i++) {
                            PointChanged newPoint = pointList.get(i);
                            if (newPoint != null) {
                                int deleted = newPoint.getDeleted();
                                String messageClientId = newPoint.getMessageIdClient();
                                if (deleted == 1) {
                                    hashMap.remove(messageClientId);
                                } else if (deleted == 0) {
                                    hashMap.put(messageClientId, newPoint);
                                }
                            }
                        }
                        // The first changed entry becomes the new time entry, so its update time
                        // is what the next incremental query sends.
                        PointChanged point = pointList.get(0);//取数据记录服务时间的实体
                        hashMap.put("time_saved_for_query_time_key", point);
                        PointManager.getInstance().setPointMap(teamId, hashMap);
                        //查询最新的上团贯点信息
                        queryTeamMemberClosePointTime(teamId);
                    } else {
                        Blog.d("MessageFragment", "queryChangedPointList pointList==0:");
                        queryTeamMemberClosePointTime(teamId);
                    }

                }, throwable -> Blog.e("MessageFragment", "queryChangedPointList onError:" + throwable));
    }

    private void queryPointList(String teamId) {
        Blog.d("MessageFragment", "queryPointList teamId:" + teamId);
        // Full fetch that builds a new map keyed by client message id, adds the first point as the
        // time entry, and saves the map for this team. A null response hides the banner, while an
        // empty list saves nothing and skips the member query, so the banner keeps its state.
        queryPointDisposable = PointApiRepository.Companion.getInstance()
                .queryPointList(teamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(queryPointList -> {
                    if (queryPointList == null) {
                        setTeamPointViewGone();
                        return;
                    }
                    List<PointChanged> pointList = queryPointList.getPointList();
                    Blog.d("MessageFragment", "queryPointList allPointList:" + pointList);
                    if (pointList.size() > 0) {
                        HashMap<String, PointChanged> pointMap = new HashMap<>();
                        for (int i = 0; i < pointList.size(); i++) {
                            PointChanged point = pointList.get(i);
                            if (point != null) {
                                String messageClientId = point.getMessageIdClient();
                                pointMap.put(messageClientId, point);
                            }
                        }
                        PointChanged firstPoint = pointList.get(0);//取数据记录服务时间的实体
                        pointMap.put("time_saved_for_query_time_key", firstPoint);
                        PointManager.getInstance().setPointMap(teamId, pointMap);
                        //查询我的群员信息
                        queryTeamMemberClosePointTime(teamId);
                    }
                }, throwable -> Blog.e("MessageFragment", "queryPointList onError:" + throwable));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same observer instance added in initData and drops the EventBus registration
        // made there, so no callback reaches this fragment after destruction.
        registerObserver(false);
        EventBus.getDefault().unregister(this);
        // Cancels any point query still running so its subscriber does not touch the destroyed
        // fragment's views.
        if (queryPointDisposable != null && !queryPointDisposable.isDisposed()) {
            queryPointDisposable.dispose();
        }
        if (queryChangedPointDisposable != null && !queryChangedPointDisposable.isDisposed()) {
            queryChangedPointDisposable.dispose();
        }
    }

    private void saveTeamMemberExtension(String teamId, Map<String, Object> map) {
        // Stores the close time as a string under "closedPointTime": the displayed point's time if
        // there is one, otherwise the current time in milliseconds. Example: point time 500 gives
        // close time 500, and since 500 < 500 is false, queryTeam keeps that point hidden; a later
        // point with time 600 shows again.
        JSONObject pointJsonObject = new JSONObject();
        try {
            pointJsonObject.put("closedPointTime", String.valueOf(currentTeamPoint != null ? currentTeamPoint.getTime() : System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("point", pointJsonObject);
        Blog.d("MessageFragment", "setTeamPointViewGone:" + map.toString());
        setTeamPointViewGone(teamId, map);
    }

    private void setTeamPointViewGone(String teamId, Map<String, Object> extensions) {
        // Hides only after updateMyMemberExtension succeeds. On failure the banner stays visible,
        // and unlike the no-argument overload this path keeps currentTeamPoint.
        NIMClient.getService(TeamService.class).updateMyMemberExtension(teamId, extensions)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        if (messageTeamPointView != null) {
                            needRestoreTeamPointView = false;
                            messageTeamPointView.setVisibility(View.GONE);
                        }
                        Blog.d("MessageFragment", "setTeamPointViewGone onSuccess");
                    }

                    @Override
                    public void onFailed(int code) {
                        Blog.e("MessageFragment", "setTeamPointViewGone onFailed");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Blog.e("MessageFragment", "setTeamPointViewGone onException");
                    }
                });
    }


    @Override
    public void restoreTeamPointView() {
        super.restoreTeamPointView();
        needRestoreTeamPointView = true;
        // Shows the banner again after 2550 ms. onDestroyView removes all pending handler
        // callbacks, so this delayed call cannot run against a destroyed view.
        getHandler().postDelayed(this::showTeamPointView, 2550);
    }

    @Override
    public void hideTeamPointView() {
        super.hideTeamPointView();
        // Hides only the view and writes no close time, so a later point query can show the banner
        // again.
        setTeamPointViewGone();
    }

    private void setTeamPointViewGone() {
        if (messageTeamPointView != null) {
            // Forgets the current point and clears the restore flag, so neither showTeamPointView
            // nor a cancel event acts on the old point.
            currentTeamPoint = null;
            needRestoreTeamPointView = false;
            messageTeamPointView.setVisibility(View.GONE);
        }
    }

    private void showTeamPointView() {
        // All four checks must hold. hasNameAndContent keeps an empty banner from appearing before
        // queryPointMessages has filled it.
        if (messageTeamPointView != null
                && needRestoreTeamPointView
                && !isAllMembersTeam
                && messageTeamPointView.hasNameAndContent()) {
            needRestoreTeamPointView = false;
            messageTeamPointView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("DefaultLocale")
    public void setTeam(Team team) {
        this.team = team;
        tvName.setText(team.getName());
        // TeamSecretConfigHelper is given the team id before setTeamMemberCount reads its
        // visibility flags; this relies on initView having already assigned teamMemberCount.
        TeamSecretConfigHelper.setTeamNumberVisible(team.getId());
        setTeamMemberCount();
        tvName.requestLayout(); // 更新Title宽度
    }

    private void setTeamMemberCount() {
        boolean isAllMemberTeam = MessageHelper.isAllMembersTeam(sessionId);
        // Shows the count, for example "(35)" for 35 members, only for ordinary teams where the
        // number is visible or the user is owner or manager; otherwise the count is hidden.
        if (!isAllMemberTeam) {
            if (TeamSecretConfigHelper.isTeamNumberVisible()
                    || TeamSecretConfigHelper.isOwnerOrManager()) {
                teamMemberCount.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(teamMemberCount, View.VISIBLE);
                String format = String.format(Locale.getDefault(), "(%d)", team.getMemberCount());
                teamMemberCount.setText(format);
            } else {
                teamMemberCount.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(teamMemberCount, View.GONE);
            }
        } else {
            teamMemberCount.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(teamMemberCount, View.GONE);
        }
    }

    @Subscribe
    public void doPointEvent(PointOrNotEvent event) {
        // With no thread mode, this handler runs on the posting thread. Events for other teams or
        // for all-members teams are ignored. For this session every event re-runs the point query,
        // and a cancel event naming exactly the displayed point by client and server id also hides
        // the banner immediately.
        String teamId = event.getTeamId();
        Blog.d("MessageFragment", "doPointEvent teamId:" + teamId);
        if (TextUtils.isEmpty(teamId) || MessageHelper.isAllMembersTeam(teamId)) {
            Blog.e("MessageFragment", "PointOrNotEvent event params teamId is not right!");
            return;
        }
        Blog.d("MessageFragment", "doPointEvent event.getPointOrNot():" + event.getPointOrNot());
        if (sessionId.equals(teamId)) {
            //拉取最新的上团贯点集合
            queryTeamPoint(teamId);
            if (event.getPointOrNot()) {
                Blog.d("MessageFragment", "doPointEvent setPoint teamId:" + teamId + " sessionId:" + sessionId);
            } else {
                Blog.d("MessageFragment", "doPointEvent cancelPoint teamId:" + teamId);
                String messageClientId = event.getPointMessageClientId();
                long messageServerId = event.getPointMessageServerId();
                if (TextUtils.isEmpty(messageClientId) || messageServerId == 0) {
                    return;
                }
                if (currentTeamPoint == null || !messageClientId.equals(currentTeamPoint.getCId())
                        || messageServerId != currentTeamPoint.getSId()) {
                    return;
                }
                setTeamPointViewGone();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPointViewByRevokeMsg(MessageRevokeEvent event) {
        // When the message behind the displayed point is revoked, the content switches to the
        // revoked text while the banner itself stays.
        if (MessageHelper.isAllMembersTeam(sessionId)) {
            return;
        }
        if (messageTeamPointView != null
                && currentTeamPoint != null
                && FragmentUtil.isSafeFragment(this)
                && TextUtils.equals(event.getUuid(), currentTeamPoint.getCId())) {
            messageTeamPointView.setContentAndVisible(getString(R.string.this_message_has_been_revoke));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every pending callback on the handler, including the delayed show posted by
        // restoreTeamPointView.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    protected void startDetailActivity() {
        // Opens the team info screen for this session's team id.
        AdvancedTeamInfoActivity.start(getActivity(), sessionId);
    }

    @Override
    public boolean isAllowSendMessage(final IMMessage message) {
        // Falls back to the provider's team when setTeam has not run yet. Sending passes to the
        // base check only while the user is still in the team; otherwise, including when no team
        // is found, a toast is shown and the message is refused.
        if (team == null) {
            team = NimUIKit.getTeamProvider().getTeamById(sessionId);
        }
        if (team != null && team.isMyTeam()) return super.isAllowSendMessage(message);
        ToastUtils.showToast(getActivity(), R.string.team_send_message_not_allow);
        return false;
    }

}
