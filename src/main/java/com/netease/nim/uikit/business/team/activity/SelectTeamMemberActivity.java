/*
 * Lets the user pick members of one team and hands their account list back to the caller as the
 * activity result. A caller starts it through startActivityForResult with a team id and a maximum
 * count. The member list panel reports picks through onAddMember and onRemoveMember, and tapping
 * an avatar in the bottom strip clears the matching pick. Both paths update the selected-avatar
 * adapter first and then updateSubmitButton, which sets the confirm label and whether the confirm
 * button can be clicked. onCreate must build the views before setListener, because setListener
 * uses the adapter that findViews creates.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.base.TitleBarHelper;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.widget.ScrollSpeedLinearLayoutManger;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.adapter.TeamMemberDelegate;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;
import com.netease.nim.uikit.business.team.adapter.TeamRemoveMemberSelectAvatarAdapter;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群成员，返回给调用者选择的accounts。EXTRA_ID为群ID。
 *
 */
public class SelectTeamMemberActivity extends BaseActivity implements TeamMemberDelegate,
    TeamMemberListAdapter.RemoveMemberCallback, TeamMemberListAdapter.AddMemberCallback {

  /**
   * Intent keys that only startActivityForResult writes and parseIntentData reads.
   */
  private static final String EXTRA_ID = "EXTRA_ID";
  private static final String EXTRA_MAX_SELECT_MEMBER_COUNT = "EXTRA_MAX_SELECT_MEMBER_COUNT";
  /**
   * Key under which callers read the ArrayList<String> of chosen accounts.
   */
  public static final String RESULT_DATA = "data";

  private String teamId;
  private int maxSelectMemberCount;
  private AdvancedTeamMemberListPanel advancedTeamMemberListPanel;
  /**
   * Holds the accounts picked so far, in the order they were added, and backs the horizontal
   * avatar strip.
   */
  public TeamRemoveMemberSelectAvatarAdapter contactSelectedAdapter;

  /**
   * ***************************** 多选群成员 **********************************
   */
  private TextView totalSelectCountTextView;
  private TextView selectContentTextView;
  private RecyclerView imageSelectedRecyclerView;

  /**
   * Without this, the caller gets the default RESULT_CANCELED, as happens through the cancel
   * button.
   */
  private void completeSelect(ArrayList<String> accounts) {
    Intent intent = new Intent();
    intent.putExtra(RESULT_DATA, accounts);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  private void findViews() {
    totalSelectCountTextView = (TextView) findViewById(R.id.totalSelectCountTextView);
    selectContentTextView = (TextView) findViewById(R.id.selectContentTextView);
    // The bottom bar is shown here; updateSubmitButton only toggles the avatar strip's parent and
    // the count label inside it.
    RelativeLayout selectTitleTextView = findViewById(R.id.bottomRelativeLayout);
    selectTitleTextView.setVisibility(View.VISIBLE);
    VdsAgent.onSetViewVisibility(selectTitleTextView, View.VISIBLE);
    imageSelectedRecyclerView = (RecyclerView) findViewById(R.id.contact_select_area_grid);
    LinearLayoutManager layoutManager = new ScrollSpeedLinearLayoutManger(this);
    layoutManager.setOrientation(RecyclerView.HORIZONTAL);
    imageSelectedRecyclerView.setLayoutManager(layoutManager);

    contactSelectedAdapter = new TeamRemoveMemberSelectAvatarAdapter(this);
    imageSelectedRecyclerView.setAdapter(contactSelectedAdapter);
    DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
        RecyclerView.HORIZONTAL);
    itemDecoration.setDrawable(getDrawable(R.drawable.message_team_member_list_listview_divider));
    imageSelectedRecyclerView.addItemDecoration(itemDecoration);
  }

  @Override
  protected int getLayout() {
    return R.layout.message_select_team_member_layout;
  }

  private void parseIntentData() {
    Intent intent = getIntent();
    teamId = intent.getStringExtra(EXTRA_ID);
    // An empty or missing id finishes the activity and leaves the panel null.
    if (TextUtils.isEmpty(teamId)) {
      ToastUtils.showToast("参数错误");
      finish();
      return;
    }
    // Defaults to 0 when the caller omits it, and then every confirm attempt shows the over-limit
    // toast.
    maxSelectMemberCount = intent.getIntExtra(EXTRA_MAX_SELECT_MEMBER_COUNT, 0);
    // The panel receives this activity, which implements the delegate and both member callbacks.
    advancedTeamMemberListPanel = new AdvancedTeamMemberListPanel(this, teamId, this, this, this,
        null, null, true);
  }

  private void requestData() {
    NimUIKit.getTeamProvider().fetchTeamMemberList(teamId, (success, result, code) -> {
      // A failed or empty fetch leaves the list and label unchanged.
      if (success && result != null && !result.isEmpty()) {
        // The fetch can finish after the activity is gone, so views are not touched then.
        if (isDestroyedCompatible()) {
          return;
        }
        advancedTeamMemberListPanel.updateTeamMember(result);
        // Resets the confirm label to its empty-selection state.
        setTeamMemberCountView();
      }
    });
  }

  @Override
  public TYPE getListViewType() {
    // Tells the panel, which holds this activity as its delegate, to use select mode.
    return TYPE.SELECT;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    parseIntentData();
    findViews();
    setListener();
    requestData();
  }

  @Override
  protected void onDestroy() {
    // the panel is not created when the team id is missing
    if (advancedTeamMemberListPanel != null) {
      advancedTeamMemberListPanel.onDestroy();
    }
    super.onDestroy();
  }

  private void setTeamMemberCountView() {
    // Matches the empty case in updateSubmitButton; with a maximum of 5 this shows "确定(1/5)".
    totalSelectCountTextView.setText(String.format("确定(1/%s)", maxSelectMemberCount));
    totalSelectCountTextView.setAlpha(0.6f);
  }

  public static void startActivityForResult(Activity context, String teamId,
      int maxSelectMemberCount, int requestCode) {
    Intent intent = new Intent();
    intent.putExtra(EXTRA_ID, teamId);
    intent.putExtra(EXTRA_MAX_SELECT_MEMBER_COUNT, maxSelectMemberCount);
    intent.setClass(context, SelectTeamMemberActivity.class);
    context.startActivityForResult(intent, requestCode);
  }

  private void updateSubmitButton() {
    // The displayed count is one more than the number of avatars. For example, 2 avatars and a
    // maximum of 5 give "3人" and "确定(3/5)".
    int count = contactSelectedAdapter.getItemCount();
    View view = (View) imageSelectedRecyclerView.getParent();
    if (count == 0) {
      view.setVisibility(View.GONE);
      VdsAgent.onSetViewVisibility(view, View.GONE);
      selectContentTextView.setVisibility(View.GONE);
      VdsAgent.onSetViewVisibility(selectContentTextView, View.GONE);
      // With nothing picked, confirm has no listener, so tapping it does nothing.
      totalSelectCountTextView.setOnClickListener(null);
      totalSelectCountTextView.setText(String.format("确定(1/%s)", maxSelectMemberCount));
      totalSelectCountTextView.setAlpha(0.6f);
    } else {
      view.setVisibility(View.VISIBLE);
      VdsAgent.onSetViewVisibility(view, View.VISIBLE);
      selectContentTextView.setVisibility(View.VISIBLE);
      VdsAgent.onSetViewVisibility(selectContentTextView, View.VISIBLE);
      selectContentTextView.setText(String.format("%s人", count + 1));
      totalSelectCountTextView.setText(String.format("确定(%s/%s)", count + 1, maxSelectMemberCount));
      totalSelectCountTextView.setAlpha(1f);
      // This is the adapter's live list, so the check at click time sees its current size.
      List<String> selectContactItems = contactSelectedAdapter.getSelectedContactItems();
      totalSelectCountTextView.setOnClickListener(v -> {
        VdsAgent.lambdaOnClick(v);
        // Adds one like the label does. With a maximum of 3, two picks pass but three show the
        // toast.
        if (selectContactItems.size() + 1 > maxSelectMemberCount) {
          ToastUtils.showToast(R.string.message_select_attendees_more_max_count);
        } else {
          // The adapter builds its list as an ArrayList, and this cast relies on that.
          completeSelect((ArrayList<String>) selectContactItems);
        }
      });
    }
  }

  private void setListener() {
    contactSelectedAdapter.setEventListener(new TeamMemberHolderEventListener() {

      @Override
      public void onHeadImageViewClick(String account) {
        // Finds the first SELECTED row for the tapped account, resets it to NORMAL and redraws the
        // panel. It then shares the removal path used by the panel, and break stops after that
        // single row.
        for (TeamMemberListAdapter.TeamMemberItem teamMemberItem : advancedTeamMemberListPanel.dataSource) {
          if (teamMemberItem.getTag() == TeamMemberListAdapter.TeamMemberItemTag.SELECTED && account
              .equals(teamMemberItem.getUserInfo().getAccount())) {
            teamMemberItem.setTag(TeamMemberListAdapter.TeamMemberItemTag.NORMAL);
            advancedTeamMemberListPanel.adapter.notifyDataSetChanged();
            onRemoveMember(account);
            break;
          }
        }
      }

      @Override
      public void onHolderViewClick(String account) {
      }
    });
  }

  @Override
  public void onRemoveMember(String account) {
    // This removes every copy of the account from the strip before the label and panel are
    // refreshed.
    contactSelectedAdapter.removeContact(account);
    updateSubmitButton();
    advancedTeamMemberListPanel.notifyDataSetChanged();
  }

  @Override
  public void onAddMember(String userAccount) {
    contactSelectedAdapter.addContact(userAccount);
    updateSubmitButton();
    // The strip has just grown by one, so the last index is at least 0.
    imageSelectedRecyclerView.smoothScrollToPosition(contactSelectedAdapter.getItemCount() - 1);
  }

  @Override
  public void notifySelfPermissionResult(boolean isImportant, boolean ret) {

  }

  @Override
  public View getLeftView(Context context) {
    // The cancel button lets the panel handle back first and then finishes without setting a
    // result.
    TextView textView = new TextView(this);
    textView.setText(getResources().getString(R.string.message_cancel));
    textView.setTextSize(17);
    textView.setTextColor(getResources().getColor(R.color.color_6D6E7B));
    textView.setAlpha(0.8f);
    textView.setOnClickListener(view -> {
      VdsAgent.lambdaOnClick(view);
      advancedTeamMemberListPanel.onBackPressed();
      finish();
    });
    return textView;
  }

  @Override
  public View getMiddleView(Context context) {
    return TitleBarHelper.INSTANCE
        .createMiddleView(getResources().getString(R.string.message_select_attendees), context);
  }
}
