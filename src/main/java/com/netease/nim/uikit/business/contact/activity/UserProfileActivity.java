/*
 * Shows the profile and chat settings page for a one-to-one conversation, reached through the
 * /message/profile route with the peer's account in the sessionId extra. onCreate finds the views,
 * then initData reads the extra, presets the three switches from the stored session settings and
 * loads the name and avatar asynchronously. Only after that does initListener attach the click and
 * check listeners, so the preset state does not trigger server updates. The switches are linked:
 * adding the chat to the message box turns do-not-disturb on, and turning do-not-disturb off takes
 * the chat out of the box.
 */
package com.netease.nim.uikit.business.contact.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.event.CreateTeamEvent;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.common.view.SwitchButton;
import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.base.TitleBarHelper;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.NetUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.ixtavan.ei.message.utils.SessionConfigHelper;
import com.ixtavan.ei.message.utils.SessionGroupHelper;
import com.bumptech.glide.Glide;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.activity.SearchInSessionOnClickListener;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

@Route(path = "/message/profile")
public class UserProfileActivity extends BaseActivity implements View.OnClickListener {

    private String contactId;

    private TextView tvName;

    private TextView messageUserProfileInfoHrStatus;

    private RelativeLayout rlAddUser;

    private SwitchButton sbTopChat;

    private SwitchButton sbDoNotDisturb;

    private SwitchButton sbAddIntoBox;

    private TextView tvClearMessage;

    private RelativeLayout rlHistoryMessage, rlLink, rlMedia, rlFile;

    /**
     * Holds the accounts passed to the contact picker as already being in the new team.
     */
    private ArrayList<String> hasExistTeamAccount = new ArrayList<>();

    private RoundedImageView ivHead;

    private TextView messageP2pPReport;

    @Override
    protected int getLayout() {
        return R.layout.message_activity_user_profile;
    }

    @Override
    public View getLeftView(Context context) {
        return TitleBarHelper.INSTANCE.createBackView(context);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.user_profile_message_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ivHead = findViewById(R.id.message_user_profile_info_avator);
        messageUserProfileInfoHrStatus = findViewById(R.id.message_user_profile_info_hr_status);
        tvName = findViewById(R.id.message_user_profile_info_name);
        rlAddUser = findViewById(R.id.message_user_profile_add_user);
        sbTopChat = findViewById(R.id.message_user_profile_switch_top_chat);
        sbDoNotDisturb = findViewById(R.id.message_user_profile_switch_message_do_not_disturb);
        sbAddIntoBox = findViewById(R.id.message_user_profile_switch_add_into_message_box);
        tvClearMessage = findViewById(R.id.message_user_profile_clear_history_message);
        messageP2pPReport = findViewById(R.id.message_p2p_report);
    }

    private void initData() {
        contactId = getIntent().getStringExtra("sessionId");
        sbTopChat.setChecked(SessionConfigHelper.isTop(contactId, SessionTypeEnum.P2P));
        sbDoNotDisturb.setChecked(SessionConfigHelper.isDoNotDisturb(contactId, SessionTypeEnum.P2P));
        sbAddIntoBox.setChecked(SessionGroupHelper.isDrawerGroupSession(contactId));
        // The callback ignores its own arguments and re-reads the cached info from the provider,
        // casting it to SessionListBean. The destroyed check keeps Glide from loading into a page
        // that has already closed.
        NimUIKit.getUserInfoProvider().getUserInfoAsync(contactId, (success, result, code) -> {
            UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(contactId);
            if (info != null && !isDestroyedCompatible()) {
                SessionListBean bean = (SessionListBean) info;
                Glide.with(UserProfileActivity.this).load(bean.getAvatar())
                        .apply(GlideUtils.getCommonRequestOptions())
                        .into(ivHead);
                tvName.setText(bean.getName());
            }
            // For a resigned user, the status label is shown and the add-user row is hidden, so no
            // team can be started with them from here.
            if (UserInfoHelper.isUserResignationByAccount(contactId)) {
                messageUserProfileInfoHrStatus.setVisibility(View.VISIBLE);
                rlAddUser.setVisibility(View.GONE);
            }

        });
    }

    /**
     * One listener serves all three switches and tells them apart by view id.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
        // With no network, the switch is set back to its previous state and nothing is sent.
        if (!NetUtil.INSTANCE.isConnected()) {
            buttonView.setChecked(!isChecked);
            ToastUtils.showToast(getString(R.string.common_connect_fail));
            return;
        }
        if (buttonView.getId() == R.id.message_user_profile_switch_top_chat) {
            SessionConfigHelper.doSessionTopServer(contactId, SessionTypeEnum.P2P, buttonView.isChecked());
        } else if (buttonView.getId() == R.id.message_user_profile_switch_message_do_not_disturb) {
            SessionConfigHelper.doSessionNotDisturbServer(contactId, SessionTypeEnum.P2P, sbDoNotDisturb.isChecked());
            // Turning do-not-disturb off also turns the message box switch off when it was on.
            if (!isChecked && sbAddIntoBox.isChecked()){
                sbAddIntoBox.setCheckedAndStartAnimate(false);
            }
        } else if (buttonView.getId() == R.id.message_user_profile_switch_add_into_message_box) {
            // The switch itself is passed to the drawer helper along with mDisposable.
            SessionGroupHelper.operateSessionInDrawer(contactId, SessionTypeEnum.P2P, (SwitchButton) buttonView, mDisposable);
            // Adding the chat to the message box also turns do-not-disturb on if it was off.
            if (isChecked && !sbDoNotDisturb.isChecked()){
                sbDoNotDisturb.setCheckedAndStartAnimate(true);
            }
        }
    };


    private void initListener() {
        rlAddUser.setOnClickListener(this);
        tvClearMessage.setOnClickListener(this);
        messageP2pPReport.setOnClickListener(this);
        ivHead.setOnClickListener(this);
        // Must run after initData, because the search listener is built with contactId and would
        // otherwise capture null.
        setSearchInSessionListener();

        sbAddIntoBox.setOnCheckedChangeListener(onCheckedChangeListener);
        sbTopChat.setOnCheckedChangeListener(onCheckedChangeListener);
        sbDoNotDisturb.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private void setSearchInSessionListener() {
        // One listener instance is shared by the search entry and the file, media and link
        // shortcuts.
        SearchInSessionOnClickListener searchInSessionAllListener = new SearchInSessionOnClickListener(contactId, SessionTypeEnum.P2P, this);

        // 查找聊天内容
        findViewById(R.id.rl_message_search_history).setOnClickListener(searchInSessionAllListener);

        // 查找聊天内容-文档
        findViewById(R.id.message_user_profile_history_content_details_file).setOnClickListener(searchInSessionAllListener);

        // 查找聊天内容-多媒体消息
        findViewById(R.id.message_user_profile_history_content_details_media).setOnClickListener(searchInSessionAllListener);

        // 查找聊天内容-链接
        findViewById(R.id.message_user_profile_history_content_details_link).setOnClickListener(searchInSessionAllListener);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        if (v.getId() == R.id.message_user_profile_add_user) {
            // Cleared first so repeated taps do not add the same accounts again; the list holds
            // the peer and the current user's IM code.
            hasExistTeamAccount.clear();
            hasExistTeamAccount.add(contactId);
            hasExistTeamAccount.add(AuthManager.Companion.getInstance().getCurrentUserInfo().getImCode());
            ARouter.getInstance().build("/contact/select/component")
                    .withString("from","/app/main")
                    .withStringArrayList("hasExistTeamAccount", hasExistTeamAccount).navigation(this);
        } else if(v.getId() == R.id.message_user_profile_clear_history_message) {
            CommonUtilKt.showToast("清空聊天记录");
        } else if(v.getId() == R.id.message_p2p_report) {
            ARouter.getInstance().build("/message/report").navigation(this);
        } else if(v.getId() == R.id.message_user_profile_info_avator) {
            // Tapping the avatar opens the peer's home page.
            SessionHelper.startHomePage(this, contactId);
        }
    }

    /**
     * 创建群聊后退出当前页面
     */
    @Subscribe
    public void createTeamChat(CreateTeamEvent event) {
        // Any CreateTeamEvent delivered to this subscriber closes the page.
        finish();
    }

}
