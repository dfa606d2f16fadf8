/*
 * Team version of the red packet screen, where the sender enters both an amount and a packet
 * count. Edits to the count field re-run the count and money checks, and both checks read the
 * shared limits in redPacketMaxInfo. Clicking the type label toggles between the random and normal
 * modes, rewrites the labels and converts the entered amount to match the new mode. In random mode
 * the amount is treated as a total, so the money check divides it by the count to test the
 * per-packet average.
 */
package com.netease.nim.demo.redpacket.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavan.ei.message.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.demo.redpacket.RedPacketTypeEnum;
import com.netease.nim.demo.redpacket.RedPacketTypeP2PEnum;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

public class TeamRedPacketActivity extends BaseRedPacketActivity {

    /**
     * Shows the type that is currently selected.
     */
    private TextView isPSQTV;
    /**
     * The clickable label offering the other type. onClick uses it to switch modes.
     */
    private TextView isPSQTV_;
    private EditText totalCountTV;
    private View countErrorLayout;
    private TextView countErrorTipsLayout;
    private TextView teamCountTV;
    private TextView moneyHeadTV;
    private ImageView randomIconIV;

    /**
     * Passes the account under the "account" extra. The flags reuse an existing instance of this
     * screen instead of stacking a new one.
     */
    public static void start(Activity activity, String account, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.setClass(activity, TeamRedPacketActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean parserIntent() {
        // Both fields are set before the base parse runs, so the screen opens as a random team
        // packet unless the base code assigns them again.
        redPacketTypeEnum = RedPacketTypeEnum.RANDOM;
        redPacketTypeP2PEnum = RedPacketTypeP2PEnum.TEAM;
        return super.parserIntent();
    }

    /**
     * Each mode shows its own label pair and money heading. The random icon is visible only in
     * RANDOM mode.
     */
    private void updateRedPacketType() {
        if (redPacketTypeEnum == RedPacketTypeEnum.RANDOM) {
            isPSQTV.setText(String.format(getString(R.string.message_redpacket_type_team_defult), getString(R.string.message_redpacket_type_psq)));
            isPSQTV_.setText(String.format(getString(R.string.message_redpacket_type_normal_m), getString(R.string.message_redpacket_type_normal)));
            moneyHeadTV.setText(getString(R.string.message_redpacket_money_string));
            randomIconIV.setVisibility(View.VISIBLE);
        } else {
            isPSQTV.setText(String.format(getString(R.string.message_redpacket_type_team_defult), getString(R.string.message_redpacket_type_normal)));
            isPSQTV_.setText(String.format(getString(R.string.message_redpacket_type_normal_m), getString(R.string.message_redpacket_type_psq)));
            moneyHeadTV.setText(getString(R.string.message_redpacket_money_s_string));
            randomIconIV.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        countErrorLayout = findViewById(R.id.count_error_layout);
        // The count error stays hidden until the first edit of the count field.
        countErrorLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(countErrorLayout,View.GONE);
        teamCountTV = (TextView) findViewById(R.id.team_member_count_tv);
        randomIconIV = (ImageView) findViewById(R.id.message_redpacket_random_icon);
        moneyHeadTV = (TextView) findViewById(R.id.message_redpacket_money_tv);
        totalCountTV = findViewById(R.id.redpacket_total_count);
        // Acts as a placeholder that onTextChanged shows only while the count field is empty.
        TextView totalCountHiddenTV = findViewById(R.id.redpacket_total_count_hidden);
        isPSQTV = (TextView) findViewById(R.id.redpacket_is_psq);
        isPSQTV_ = (TextView) findViewById(R.id.redpacket_is_psq_);
        countErrorTipsLayout = (TextView) findViewById(R.id.count_error_tip_layout);
        // Only the toggle label is given a click listener here. Its clicks reach onClick below.
        isPSQTV_.setOnClickListener(this);
        // Must come after the findViewById calls above, because both calls write into the views
        // just looked up.
        setTeamCount();
        updateRedPacketType();
        totalCountTV.setFilters(countFilter());
        totalCountTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both checks are stored before being combined so that each one refreshes its own
                // error tip. Writing a && b would skip the money check whenever the count is
                // invalid.
                boolean countValid = checkCountValid();
                boolean moneyValid = checkMoneyValid();
                inputChanged();
                if (countValid && moneyValid) {
                    // The total amount is checked only when count and money each pass on their
                    // own.
                    checkTotalAmountValid();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    totalCountHiddenTV.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(totalCountHiddenTV,View.VISIBLE);
                } else {
                    totalCountHiddenTV.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(totalCountHiddenTV,View.GONE);
                }
            }
        });
        View countDividerLayout = findViewById(R.id.count_divider_layout);
        // Darkens the divider under the count field while it has focus and restores the light
        // colour when focus leaves.
        totalCountTV.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                countDividerLayout.setBackgroundColor(getResources().getColor(R.color.color_202237));
            } else {
                countDividerLayout.setBackgroundColor(getResources().getColor(R.color.color_E9E9EB));
            }
        });
    }

    // Limits the count input to at most three characters
    private InputFilter[] countFilter() {
        return new InputFilter[]{
                (source, start, end, dest, dstart, dend) -> {
                    String sourceText = source.toString();
                    String destText = dest.toString();
                    // Once the current text has three or more characters, any edit is refused by
                    // returning an empty replacement. Returning null accepts the typed text
                    // unchanged.
                    if (destText.length() >= 3) {
                        return "";
                    }
                    return null;
                }
        };
    }

    @Override
    public SessionTypeEnum getSessionTypeEnum() {
        return SessionTypeEnum.Team;
    }

    private void setTeamCount() {
        Team team = NimUIKit.getTeamProvider().getTeamById(sessionId);
        int count = 0;
        // If the team cannot be found, the screen shows 0 members.
        if (team != null) {
            count = team.getMemberCount();
        }
        teamCountTV.setText(String.format(getResources().getString(R.string.message_redpacket_team_member_count), "" + count));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this,v);
        super.onClick(v);
        // Converts the amount so it keeps its meaning in the new mode. Example: 2.00 with count 5
        // becomes 10.00 after switching to RANDOM, and 10.00 with count 5 becomes 2.00 after
        // switching back to NORMAL. Nothing is converted when the amount or the count is not
        // positive.
        if (v.getId() == R.id.redpacket_is_psq_) {
            if (redPacketTypeEnum == RedPacketTypeEnum.RANDOM) {
                redPacketTypeEnum = RedPacketTypeEnum.NORMAL;
            } else {
                redPacketTypeEnum = RedPacketTypeEnum.RANDOM;
            }
            updateRedPacketType();
            double money = getMoney();
            long count = getCount();
            if (money > 0 && count > 0) {
                if (redPacketTypeEnum == RedPacketTypeEnum.RANDOM) {
                    moneyTv.setText(decimalFormat.format(money * count));
                } else {
                    moneyTv.setText(decimalFormat.format(money / count));
                }
            }
        }
    }

    @Override
    protected boolean checkMoneyValid() {
        // In NORMAL mode the amount is checked by the base rules alone.
        if (redPacketTypeEnum == RedPacketTypeEnum.NORMAL) {
            return super.checkMoneyValid();
        }
        double money = getMoney();
        if (money <= 0) {
            // An empty field clears the error without flagging it, but still counts as invalid.
            // Non-empty text that parses to zero or less shows the minimum-amount tip.
            if (!TextUtils.isEmpty(moneyTv.getText().toString())) {
                moneyErrorTipsLayout.setText(getString(R.string.red_packet_input_money_min_limit_string));
                moneyErrorLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(moneyErrorLayout,View.VISIBLE);
                moneyTv.setTextColor(getResources().getColor(R.color.color_F34A36));
            } else {
                moneyErrorLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(moneyErrorLayout,View.GONE);
                moneyTv.setTextColor(getResources().getColor(R.color.color_202237));
            }
            return false;
        }
        long count = getCount();
        if (count > 0) {
            // The amount is a total here, so the average per packet is tested. Example: 1.00 over
            // 200 packets gives 0.005, which falls below 0.01 and shows the minimum tip.
            double singleAvAmount = money / count;
            if (singleAvAmount > redPacketMaxInfo.getSingleMaxMoney_()) {
                moneyErrorTipsLayout.setText(getString(R.string.red_packet_input_money_single_max_limit_string, decimalFormat.format(redPacketMaxInfo.getSingleMaxMoney_())));
                moneyErrorLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(moneyErrorLayout,View.VISIBLE);
                moneyTv.setTextColor(getResources().getColor(R.color.color_F34A36));
                return false;
            } else if (singleAvAmount < 0.01f) {
                moneyErrorTipsLayout.setText(getString(R.string.red_packet_input_money_min_limit_string));
                moneyErrorLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(moneyErrorLayout,View.VISIBLE);
                moneyTv.setTextColor(getResources().getColor(R.color.color_F34A36));
                return false;
            }
            moneyErrorLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(moneyErrorLayout,View.GONE);
            moneyTv.setTextColor(getResources().getColor(R.color.color_202237));
            return true;
        } else {
            return super.checkMoneyValid();
        }
    }

    /**
     * An empty count clears the error and returns false. A count of zero or less shows the minimum
     * tip, and a count above redPacketMaxInfo's maximum shows a tip quoting that maximum.
     */
    private boolean checkCountValid() {
        long count = getCount();
        if (count <= 0) {
            if (!TextUtils.isEmpty(totalCountTV.getText().toString())) {
                countErrorTipsLayout.setText(getString(R.string.red_packet_input_count_min_limit_string));
                countErrorLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(countErrorLayout,View.VISIBLE);
                totalCountTV.setTextColor(getResources().getColor(R.color.color_F34A36));
            } else {
                countErrorLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(countErrorLayout,View.GONE);
                totalCountTV.setTextColor(getResources().getColor(R.color.color_202237));
            }
            return false;
        } else if (count > redPacketMaxInfo.getMaxCount_()) {
            countErrorTipsLayout.setText(getString(R.string.red_packet_input_count_max_limit_string, String.valueOf(redPacketMaxInfo.getMaxCount_())));
            countErrorLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(countErrorLayout,View.VISIBLE);
            totalCountTV.setTextColor(getResources().getColor(R.color.color_F34A36));
            return false;
        }
        countErrorLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(countErrorLayout,View.GONE);
        totalCountTV.setTextColor(getResources().getColor(R.color.color_202237));
        return true;
    }

    @Override
    public boolean checkValid() {
        // Because && short-circuits, an invalid amount means the count check does not run, so the
        // count tip is not refreshed on that call.
        return checkMoneyValid() && checkCountValid();
    }

    @Override
    int getContentLayout() {
        return R.layout.message_redpacket_layout_team;
    }

    /**
     * Returns 0 when the field is empty or its text cannot be parsed as a long, for example a
     * number past the long range. The validators treat 0 as invalid.
     */
    @Override
    protected long getCount() {
        String countStr = totalCountTV.getText().toString();
        long count = 0;
        if (!TextUtils.isEmpty(countStr)) {
            try {
                count = Long.valueOf(countStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return count;
    }
}
