/*
 * Runs the one-to-one chat screen on top of MessageFragment. It swaps in its own title layout and
 * fills it with the peer's resignation flag, active flag, medal strip, signature and display name.
 * The status display is a cascade: initView calls setHrStatus, which calls setActiveStatus only
 * when the peer is not marked resigned, and setActiveStatus loads medals only when the peer is
 * active. At most one of the two status labels is visible, and medals appear only for an active,
 * non-resigned peer. A session with one's own account gets a search icon, and tapping the profile
 * does nothing.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.data.vo.Medal;
import com.ixtavan.ei.common.medal.MedalAdapter;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.user.RemarkPersonBean;
import com.ixtavan.ei.common.utils.RockUtils;
import com.ixtavan.ei.common.utils.TextViewUtils;
import com.ixtavan.ei.library.utils.FragmentUtil;
import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.List;

public class P2PMessageFragment extends com.netease.nim.uikit.business.session.fragment.MessageFragment {
    private TextView tvSignature;
    private TextView messageMiddleTitleHrStatus;
    private RecyclerView medalRecyclerView;
    private TextView messageMiddleTitleActiveStatus;

    @Override
    protected void inflateTitleLayout(FrameLayout frameLayout) {
        // Passing frameLayout as the root attaches the inflated title as its child, so initView
        // can find the title's views through rootView.
        LayoutInflater.from(getContext()).inflate(R.layout.message_p2p_middle_title, frameLayout);
    }

    @Override
    protected void initView() {
        super.initView();
        tvSignature = rootView.findViewById(R.id.message_middle_title_signature);
        messageMiddleTitleHrStatus = rootView.findViewById(R.id.message_middle_title_hr_status);
        medalRecyclerView = rootView.findViewById(R.id.messageMiddleMedalRecyclerView);
        messageMiddleTitleActiveStatus = rootView.findViewById(R.id.message_middle_title_active_status);
        // A session whose id equals the logged-in account is a chat with oneself; only then is the
        // more icon replaced.
        if(NimUIKit.getAccount().equals(sessionId)){
            moreImageView.setImageResource(R.drawable.message_icon_search_big);
        }
        // This must follow the lookups above, because the status chain writes to the fields they
        // fill.
        setHrStatus();
    }

    public void setActiveStatus(){
        if(UserInfoHelper.isUserActiveStatusByAccount(sessionId)){
            messageMiddleTitleActiveStatus.setVisibility(View.GONE);
            // Each visibility change is also reported to the GrowingIO SDK through VdsAgent, so
            // both calls must change together.
            VdsAgent.onSetViewVisibility(messageMiddleTitleActiveStatus, View.GONE);
            setMedal(sessionId);
        }else {
            messageMiddleTitleActiveStatus.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(messageMiddleTitleActiveStatus, View.VISIBLE);
        }
    }

    public void setHrStatus(){
        if(UserInfoHelper.isUserResignationByAccount(sessionId)){
            messageMiddleTitleHrStatus.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(messageMiddleTitleHrStatus, View.VISIBLE);
        }else {
            messageMiddleTitleHrStatus.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(messageMiddleTitleHrStatus, View.GONE);
            setActiveStatus();
        }
    }

    @SuppressLint("GlideUsage")
    public void setMedal(String account){
        // The strip is hidden first so that medals from an earlier call do not stay on screen when
        // this call returns early or finds no medals.
        medalRecyclerView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(medalRecyclerView, View.GONE);
        FragmentActivity activity = getActivity();
        if(activity == null){
            return;
        }
        // A new adapter and layout manager are installed on every call, replacing any earlier
        // ones.
        MedalAdapter medalAdapter = new MedalAdapter(2,null);
        medalRecyclerView.setAdapter(medalAdapter);
        medalRecyclerView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false));
        List<Integer> mList = UserInfoHelper.getUserMedalList(account);
        // With no medal list, or when FragmentUtil does not report the fragment as safe, the strip
        // stays hidden with an empty adapter.
        if(mList == null || !FragmentUtil.isSafeFragment(this)){
            return;
        }
        List<Medal> medalList = RockUtils.parseMedalIconType(mList);
        // The strip is shown only when parsing yields at least one medal, for example a list of
        // two ids that parses to two Medal items.
        if(medalList.size() > 0) {
            medalRecyclerView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(medalRecyclerView, View.VISIBLE);
            medalAdapter.setData(medalList);
        }
    }

    public void setSignature(String signature){
        // A null or empty signature hides the line instead of showing blank text.
        if(TextUtils.isEmpty(signature)){
            tvSignature.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvSignature, View.GONE);
        }else {
            tvSignature.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvSignature, View.VISIBLE);
            tvSignature.setText(signature);
            TextViewUtils.measureTextWithEmoji(tvSignature,signature);
        }
    }

    public void setTitleName() {
        // The remark map is keyed by the user's display number, not the session account. A
        // non-empty remark name wins; otherwise the helper's P2P title name is used.
        RemarkPersonBean remarkPersonBean = AuthManager.Companion.getInstance().getRemarkHashMap().get(UserInfoHelper.getUserDisplayNumber(sessionId));
        if(remarkPersonBean != null && !TextUtils.isEmpty(remarkPersonBean.getRemarkName())){
            tvName.setText(remarkPersonBean.getRemarkName());
        }else {
            tvName.setText(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P));
        }
    }

    @Override
    protected void startDetailActivity() {
        // In a chat with oneself there is no profile to open; any other peer routes to
        // "/message/profile" with the session id as the "sessionId" extra.
        if (!NimUIKit.getAccount().equals(sessionId)) {
            ARouter.getInstance().build("/message/profile").withString("sessionId", sessionId).navigation(getActivity());
        }
    }
}
