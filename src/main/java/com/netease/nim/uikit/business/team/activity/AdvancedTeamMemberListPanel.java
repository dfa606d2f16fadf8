/*
 * Builds and drives the member list of one team inside a host Activity: a swipeable list grouped
 * under index keys, a letter index bar, and a search box whose results replace the list. The
 * constructor stores the callbacks, reads the team creator and wires up the views. The caller then
 * passes members to updateTeamMember, which recomputes the current user's role and rebuilds
 * dataSource. The delegate's list view type decides which members appear, how owners and managers
 * are grouped, and who may be removed. Searches run off the main thread and come back through the
 * SearchResultListener methods. onDestroy unregisters the user-info observer.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.common.search.Employee;
import com.ixtavan.ei.common.search.SearchResultListener;
import com.ixtavan.ei.common.search.SearchType;
import com.ixtavan.ei.common.utils.StringUtils;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.KeyBoardUtil;
import com.ixtavan.ei.library.widget.AutoCompleteEditText;
import com.ixtavan.ei.library.widget.recyclerview.OnItemMenuClickListener;
import com.ixtavan.ei.library.widget.recyclerview.SwipeMenuCreator;
import com.ixtavan.ei.library.widget.recyclerview.SwipeMenuItem;
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.TransferTeamActivity;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.github.promeg.pinyinhelper.Pinyin;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.team.adapter.TeamMemberDelegate;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;
import com.netease.nim.uikit.business.team.adapter.TeamSearchAdapter;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.team.model.SearchRepository;
import com.netease.nim.uikit.business.team.ui.DecorationCallbackImpl;
import com.netease.nim.uikit.business.team.ui.TeamMemberListBarDecoration;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener;
import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Acts as the SearchResultListener handed to SearchRepository, so search outcomes arrive through
 * searchKeyIsNull, haveResult and noResult.
 */
public class AdvancedTeamMemberListPanel implements SearchResultListener<SearchType> {
    private static final String TAG = "AdvancedTeamMemberPanel";

    // 联系人列表
    private SwipeRecyclerView listview;

    /**
     * mainSearchRecyclerView shows search results and noSearchResultLinearLayout the empty state;
     * both are found in the activity. autoCompleteEditText, searchProcessLinearLayout and
     * iconDelImageView come from the search bar inflated in initView.
     */
    private RecyclerView mainSearchRecyclerView;
    private AutoCompleteEditText autoCompleteEditText;
    private TextView noSearchHintTextView;
    private ImageView noSearchImageView;
    private LinearLayout noSearchResultLinearLayout;
    private LinearLayout searchProcessLinearLayout;

    // 字母索引
    private LetterIndexView idxView;

    private View iconDelImageView;

    /**
     * Created on the first registration and then reused, so the unregister call in onDestroy
     * passes the same instance.
     */
    private UserInfoObserver userInfoObserver;

    // 群信息
    private String teamId;
    /**
     * creator is read by initMemberIdentity. managerList holds the accounts of Manager-type
     * members and is refilled on each addTeamMembers.
     */
    private String creator;
    private List<String> managerList;
    /**
     * isSelfAdmin is set when the current user's member type is Owner, and isSelfManager when it
     * is Manager. addTeamMembers resets and recomputes both on every call.
     */
    private boolean isSelfAdmin = false;
    private boolean isSelfManager = false;
    private boolean isMemberChange = false;   //群成员是否有变更

    /**
     * The swipe-delete handler forwards removals here and skips the call when this is null; both
     * adapters also receive it.
     */
    private TeamMemberListAdapter.RemoveMemberCallback removeMemberCallback;
    private final TeamMemberListAdapter.AddMemberCallback addMemberCallback;
    private final TeamMemberListAdapter.isMultiAitCallback isMultiAitCallback;

    //条目事件回调
    private final TeamMemberHolderEventListener teamMemberHolderEventListener;

    // 通讯录列表 adapter
    public TeamMemberListAdapter adapter;
    /**
     * The same list object is handed to the main adapter, the bar decoration and the search
     * adapter, and updateTeamMemberDataSource clears and refills it in place.
     */
    public ArrayList<TeamMemberListAdapter.TeamMemberItem> dataSource;

    public TeamSearchAdapter teamSearchAdapter;

    /**
     * Its getListViewType value (LIST, REMOVE_LIST, AIT_LIST, SELECT, ADD_MANAGER) drives
     * filtering, grouping and remove rules throughout the panel.
     */
    private TeamMemberDelegate tAdapterDelegate;

    private Activity mActivity;

    // 群成员
    private ArrayList<String> memberAccounts;
    /**
     * allMembers is the raw member list that every rebuild starts from. memberAccounts lists the
     * same accounts in the same order.
     */
    private List<TeamMember> allMembers;
    /**
     * Number of Manager-type members after the last addTeamMembers; the Owner-typed member is not
     * counted.
     */
    private int managerCount = 0;
    private boolean isSelectAVCallMember;
    /**
     * Group keys: "*" collects the owner, the managers and the @-all row, "BOT" holds robots, and
     * "#" holds names whose first letter is not Latin. Each one matches an entry of the order list
     * in updateTeamMemberDataSource.
     */
    private final String adminChar = "*";
    private final String defaultChar = "#";
    private final String botChar = "BOT";

    // 群成员身份
    private String initMemberIdentity(String account) {
        // creator may be null. It is set by loadTeamInfo when the team is found, or in
        // addTeamMembers when the current user is the owner.
        if (TextUtils.equals(creator, account)) {
            // The owner check comes first, so an account that is both creator and in managerList
            // is described as "owner".
            return "owner";
        } else if (managerList.contains(account)) {
            // managerList must already be filled, which addTeamMembers does before it rebuilds the
            // rows. The returned text is the row description that updateRemoveStatus compares.
            return "admin";
        } else {
            return "normal";
        }
    }

    /**
     * Called for each member while addTeamMembers refills managerList; only the Manager type is
     * added, not Owner.
     */
    private void initManagerList(TeamMember teamMember) {
        if (teamMember.getType() == TeamMemberType.Manager) {
            managerList.add(teamMember.getAccount());
        }
    }

    /**
     * Runs at construction, before any rows are built, so initMemberIdentity can mark the owner
     * even when the current user is not the owner.
     */
    private void loadTeamInfo() {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team != null) {
            creator = team.getCreator();
        }
    }

    /**
     * Called after a search result arrives and on both error paths of the search stream.
     */
    private void endSearch() {
        searchProcessLinearLayout.setVisibility(View.GONE);
    }

    private void startSearch() {
        searchProcessLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the search box: clear button, Enter key, clear-button visibility and the debounced
     * search. The two subscriptions to getAfterTextChangeEvents are independent streams.
     */
    private void initEditViewSearch() {

        iconDelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the member list first; clearing the text then hides this button through
                // the visibility subscription below.
                searchKeyIsNull();
                autoCompleteEditText.setText("");
            }
        });

        autoCompleteEditText.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-up of Enter is consumed, closing the keyboard; key-down and all other
            // keys return false and keep their normal handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                KeyBoardUtil.INSTANCE.closeKeyBord(autoCompleteEditText, mActivity);
                return true;
            }
            return false;
        });

        // 有输入时显示清除按钮
        autoCompleteEditText.getAfterTextChangeEvents().subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                if (!TextUtils.isEmpty(charSequence)) {
                    iconDelImageView.setVisibility(View.VISIBLE);
                } else {
                    iconDelImageView.setVisibility(View.GONE);
                }
            }
        });
        // 输入停顿 500ms 后在群内搜索成员
        autoCompleteEditText.getAfterTextChangeEvents().debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .map(new Function<CharSequence, Object>() {
                    @Override
                    public Object apply(CharSequence charSequence) throws Exception {
                        // Upstream, debounce waits for typing to pause 500 ms, so typing three
                        // letters quickly triggers one search for the full text, not three. The
                        // progress indicator is shown here on the main thread, before the work
                        // moves to the io scheduler.
                        startSearch();
                        return charSequence;
                    }
                })
                .observeOn(Schedulers.io())
                .switchMap(new Function<Object, Observable<?>>() {
                    @Override
                    public Observable<?> apply(Object t) throws Exception {
                        // The enclosing switchMap drops the search for an older keyword as soon as
                        // a newer one arrives, so a slow earlier reply cannot overwrite newer
                        // results. The inner stream switches back to the main thread before its
                        // error handling.
                        return SearchRepository.Companion.getInstance().memberSearchInTeam(t.toString(), teamId)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError(throwable -> {
                                    // Errors are handled inside the inner stream: logged,
                                    // indicator hidden, then replaced by an empty stream. The
                                    // outer subscription therefore stays alive and later
                                    // keystrokes still search; an error that reached it would end
                                    // it.
                                    throwable.printStackTrace();
                                    endSearch();
                                })
                                .onErrorResumeNext(Observable.empty());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object t) throws Exception {
                // Each emitted item is cast to MemberSearchInTeamResult. The repository then
                // receives the keyword carried in the result, not the current text, with this
                // panel as the listener.
                SearchRepository.MemberSearchInTeamResult result = (SearchRepository.MemberSearchInTeamResult) t;
                Blog.d("bean:" + result);
                SearchRepository.Companion.getInstance().completeMemberSearchInTeam(result.getKeyWord(), result, AdvancedTeamMemberListPanel.this);
                endSearch();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Reached only if the outer chain itself fails; the subscription is then finished
                // and no further searches run.
                throwable.printStackTrace();
                endSearch();
            }
        });
    }

    /**
     * Must run after the constructor has set the fields: both adapters get the delegate and
     * callbacks, and the hint depends on isSelectAVCallMember. It also allocates dataSource,
     * memberAccounts, allMembers and managerList, which later methods use.
     */
    private void initView() {
        idxView = (LetterIndexView) mActivity.findViewById(R.id.liv_index);
        listview = (SwipeRecyclerView) mActivity.findViewById(R.id.recyclerView);
        dataSource = new ArrayList<>();
        memberAccounts = new ArrayList<>();
        allMembers = new ArrayList<>();
        managerList = new ArrayList<>();

        // The swipe menu is built per row by swipeMenuCreator, and clicks on it go to
        // mMenuItemClickListener.
        listview.setSwipeMenuCreator(swipeMenuCreator);
        listview.setOnItemMenuClickListener(mMenuItemClickListener);

        // adapter
        adapter = new TeamMemberListAdapter(mActivity, dataSource, tAdapterDelegate, removeMemberCallback, addMemberCallback, isMultiAitCallback);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listview.setLayoutManager(linearLayoutManager);
        listview.setAdapter(adapter);

        // decoration
        TeamMemberListBarDecoration teamMemberListBarDecoration = new TeamMemberListBarDecoration(mActivity, new DecorationCallbackImpl(dataSource));
        // The decoration reads the same dataSource list to draw the group bars.
        listview.addItemDecoration(teamMemberListBarDecoration);


        // notice event
        adapter.setEventListener(teamMemberHolderEventListener);

        // 刷新布局配置
        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) mActivity.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setDragRate(0.8f);
        smartRefreshLayout.setReboundDuration(700);
        smartRefreshLayout.setEnableOverScrollBounce(false);
        smartRefreshLayout.setEnableAutoLoadMore(false);

        //搜索相关view
        RelativeLayout searchContainerLayout = (RelativeLayout) mActivity.findViewById(R.id.message_team_member_list_search_container);
        // The search bar is inflated from a shared layout into the container, so its edit text,
        // progress layout and clear icon are looked up in the inflated view, not the activity.
        View searchInputView = View.inflate(mActivity, R.layout.common_search_input, null);
        searchContainerLayout.addView(searchInputView);
        autoCompleteEditText = (AutoCompleteEditText) searchInputView.findViewById(R.id.searchEditText);
        searchProcessLinearLayout = (LinearLayout) searchInputView.findViewById(R.id.searchProcessLinearLayout);
        iconDelImageView = searchInputView.findViewById(R.id.iconDelImageView);

        String hint = "搜索群成员";
        // Selecting audio/video call members uses the shorter hint.
        if (isSelectAVCallMember){
            hint = "搜索";
        }
        autoCompleteEditText.setHint(hint);

        mainSearchRecyclerView = (RecyclerView) mActivity.findViewById(R.id.mainSearchRecyclerView);
        noSearchResultLinearLayout = (LinearLayout) mActivity.findViewById(R.id.noSearchResultLinearLayout);
        noSearchImageView = (ImageView) mActivity.findViewById(R.id.noSearchImageView);
        noSearchHintTextView = (TextView) mActivity.findViewById(R.id.noSearchHintTextView);

        // Results and the empty state start hidden; searchKeyIsNull, haveResult and noResult
        // switch between them and the member list.
        mainSearchRecyclerView.setVisibility(View.GONE);
        noSearchResultLinearLayout.setVisibility(View.GONE);
        mainSearchRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The search adapter receives teamId, the same delegate, the same callbacks and
        // dataSource, like the main list.
        teamSearchAdapter = new TeamSearchAdapter(teamId, mActivity, tAdapterDelegate, addMemberCallback, removeMemberCallback, isMultiAitCallback, dataSource);
        mainSearchRecyclerView.setAdapter(teamSearchAdapter);
        teamSearchAdapter.setEventListener(teamMemberHolderEventListener);

        //初始化输入监听
        initEditViewSearch();

        //初始化搜索界面监听
        initListener();

    }

    /**
     * Runs per position. Rows that fail checkRemoveMemberPermission get no right menu, so they
     * cannot be swiped to delete.
     */
    private SwipeMenuCreator swipeMenuCreator = (swipeLeftMenu, swipeRightMenu, position) -> {
        if (checkRemoveMemberPermission(position)) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity)
                    .setBackground(R.drawable.message_action_delete)
                    .setText(R.string.im_delete)
                    .setTextColor(Color.WHITE)
                    .setTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                    .setTextSize(16)
                    .setWidth(mActivity.getResources().getDimensionPixelSize(R.dimen.dp_72))
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };

    /**
     * Closes the menu first, then looks the row up in dataSource by the adapter position, so list
     * positions must match dataSource indices one to one.
     */
    private OnItemMenuClickListener mMenuItemClickListener = (menuBridge, position, direction) -> {
        menuBridge.closeMenu();
        if (removeMemberCallback != null) {
            TeamMemberListAdapter.TeamMemberItem teamMemberItem = dataSource.get(position);
            removeMemberCallback.onRemoveMember(teamMemberItem.getUserInfo().getAccount());
        }
    };

    /**
     * Delete is offered only on non-divider rows, only in the LIST view type, and only when
     * updateRemoveStatus allows it. The && short-circuits, so divider rows never reach
     * updateRemoveStatus.
     */
    private boolean checkRemoveMemberPermission(int position) {
        return dataSource.get(position).getTag().ID != TeamMemberListAdapter.TeamMemberItemTag.DIVIDER.ID
                && tAdapterDelegate.getListViewType() == TeamMemberDelegate.TYPE.LIST
                && updateRemoveStatus(dataSource.get(position));
    }

    /**
     * Decides by the row description from initMemberIdentity. The current user's own row is never
     * removable. An Owner (isSelfAdmin) may remove anyone else. A Manager may remove only rows
     * described as neither "owner" nor "admin". Anyone else may remove no one.
     */
    private boolean updateRemoveStatus(TeamMemberListAdapter.TeamMemberItem item) {
        if (item.getUserInfo().getAccount().equals(NimUIKit.getAccount())) {
            return false;
        }
        if (isSelfAdmin) {
            return true;
        } else if (isSelfManager) {
            return !("owner".equals(item.getDesc()) ||
                    "admin".equals(item.getDesc()));
        } else {
            return false;
        }
    }

    /**
     * Returns the internal list itself, which each addTeamMembers clears and refills.
     */
    public ArrayList<String> getMemberAccounts() {
        return memberAccounts;
    }

    /**
     * Compares the tag by identity, whereas checkRemoveMemberPermission compares tag IDs.
     */
    public boolean isDividerItem(int position) {
        return dataSource.get(position).getTag() == TeamMemberListAdapter.TeamMemberItemTag.DIVIDER;
    }

    /**
     * Same rule as updateRemoveStatus, but it reads the member's TeamMemberType instead of a row
     * description, so it works before rows exist.
     */
    private boolean canRemovedFromList(TeamMember teamMember) {
        if (teamMember.getAccount().equals(NimUIKit.getAccount())) {
            return false;
        } else if (isSelfAdmin) {
            return true;
        } else {
            return isSelfManager && TeamMemberType.Owner != teamMember.getType() && TeamMemberType.Manager != teamMember.getType();
        }
    }

    /**
     * Looks the account up through the team provider. An account the provider does not know counts
     * as not removable, so it drops out of REMOVE_LIST search results.
     */
    private boolean canRemovedFromList(String account) {
        TeamMember teamMember = NimUIKit.getTeamProvider().getTeamMember(teamId, account);
        if (teamMember != null) {
            return canRemovedFromList(teamMember);
        }
        return false;
    }

    /**
     * Returns every row except the @-all row to NORMAL, clearing SELECTED. The adapter is not
     * notified here, so the caller refreshes the views, for example through notifyDataSetChanged.
     */
    public void clearSelectedState() {
        for (TeamMemberListAdapter.TeamMemberItem item : dataSource) {
            if (item.getTag() != TeamMemberListAdapter.TeamMemberItemTag.AIT_HEAD) {
                item.setTag(TeamMemberListAdapter.TeamMemberItemTag.NORMAL);
            }
        }

    }

    public boolean isMemberChange() {
        return isMemberChange;
    }

    public void setMemberChange(boolean memberChange) {
        isMemberChange = memberChange;
    }

    /**
     * Rebuilds dataSource from allMembers. Each member is filtered, given a group key and placed
     * in a TreeMap ordered by the key list. Each group is sorted by name, then the groups are
     * flattened while the first row of each group is recorded in adapter.getIndexes(). With no
     * members it returns at once and leaves the current rows.
     */
    private void updateTeamMemberDataSource() {
        if (allMembers.size() <= 0) {
            return;
        }
        // Fixed group order: "*", then A–Z, "BOT", "#". The comparator subtracts positions in this
        // list, for example "*" (0) before "A" (1) and "BOT" (27) before "#" (28). Every key
        // getNameFirstChar can return is in the list.
        List<String> Alphabet_List = new ArrayList<>(Arrays.asList("*,A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,BOT,#".split(",")));
        TreeMap<String, List<TeamMemberListAdapter.TeamMemberItem>> sortMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                int i1 = Alphabet_List.indexOf(s1);
                int i2 = Alphabet_List.indexOf(s2);
                return i1 - i2;
            }
        });
        // A rebuild keeps the rows that were ticked ticked, so the list shows whom an action takes.
        Set<String> selectedAccounts = new HashSet<>();
        for (TeamMemberListAdapter.TeamMemberItem old : dataSource) {
            if (old.getTag() == TeamMemberListAdapter.TeamMemberItemTag.SELECTED && old.getMember() != null) {
                selectedAccounts.add(old.getMember().getAccount());
            }
        }
        SessionListBean userInfo;
        // User info comes from the UIKit provider and is cast to SessionListBean; members without
        // it are dropped by filterMembers.
        for (TeamMember item : allMembers) {
            userInfo = (SessionListBean) NimUIKitImpl.getUserInfoProvider().getUserInfo(item.getAccount());
            if (filterMembers(userInfo, item)) {
                continue;
            }
            // The header is taken from the display name returned by getDisplayNameWithoutMe, and
            // that same shortName is stored in the row.
            String shortName = TeamHelper.getDisplayNameWithoutMe(item.getTid(), item.getAccount());
            String header = getNameFirstChar(shortName, item, userInfo);
            // A member whose account was ticked before the rebuild is created as SELECTED; all
            // others are NORMAL.
            TeamMemberListAdapter.TeamMemberItem teamMemberItem = new TeamMemberListAdapter.TeamMemberItem(
                    selectedAccounts.contains(item.getAccount()) ? TeamMemberListAdapter.TeamMemberItemTag.SELECTED
                            : TeamMemberListAdapter.TeamMemberItemTag.NORMAL,
                    header, teamId, userInfo, initMemberIdentity(item.getAccount()), shortName, item
            );
            List<TeamMemberListAdapter.TeamMemberItem> groupList = sortMap.get(header);
            if (groupList == null) {
                groupList = new ArrayList<>();
                sortMap.put(header, groupList);
            }
            groupList.add(teamMemberItem);
        }

        // Added after grouping, so the @-all row can create the "*" group even when no member
        // falls into it.
        addAitAllHeaderData(sortMap);

        // dataSource and the index map are cleared only now, once the new groups are ready, and
        // dataSource is refilled in place.
        dataSource.clear();
        adapter.getIndexes().clear();
        for (Map.Entry<String, List<TeamMemberListAdapter.TeamMemberItem>> entry : sortMap.entrySet()) {
            // Each key maps to the row where its group starts. With two rows under "*" and three
            // under "A", "*" maps to 0, "A" to 2, and the next group to 5.
            adapter.getIndexes().put(String.valueOf(entry.getKey()), dataSource.size());
            List<TeamMemberListAdapter.TeamMemberItem> list = entry.getValue();
            sortListByName(list);
            // The owner is moved up after name sorting, so it ends first in the "*" group.
            if (adminChar.equals(entry.getKey())) {
                sortAdminGroup(list);
            }
            dataSource.addAll(list);
        }
        // Keys come out of the TreeMap in group order, so the index bar lists only groups that
        // have rows.
        String[] keys = new String[sortMap.keySet().size()];
        sortMap.keySet().toArray(keys);
        adapter.notifyDataSetChanged();
        updateidxView(keys);
    }

    /**
     * Adds the @-all row only in AIT_LIST, and only when a multi-@ callback exists and reports
     * false. The row has tag AIT_HEAD, no user info and no member.
     */
    private void addAitAllHeaderData(TreeMap<String, List<TeamMemberListAdapter.TeamMemberItem>> sortMap) {
        if (tAdapterDelegate.getListViewType() == TeamMemberDelegate.TYPE.AIT_LIST) {
            if (isMultiAitCallback != null && !isMultiAitCallback.isMultiAit()) {
                List<TeamMemberListAdapter.TeamMemberItem> groupList = sortMap.get("*");
                if (groupList == null) {
                    groupList = new ArrayList<>();
                    sortMap.put("*", groupList);
                }
                TeamMemberListAdapter.TeamMemberItem tmi = new TeamMemberListAdapter.TeamMemberItem(TeamMemberListAdapter.TeamMemberItemTag.AIT_HEAD, "*", teamId, null, "", "", null);
                groupList.add(tmi);
            }
        }
    }

    /**
     * Returns true to drop a member in any of these cases: it has no user info; it is the current
     * user in AIT_LIST; the view type excludes it (see updateTeamMemberDataSourceForRemoveList);
     * or it is a robot while the host is AdvancedTeamAddManagerActivity, TransferTeamActivity or
     * SelectTeamMemberActivity.
     */
    private boolean filterMembers(SessionListBean sessionListBean, TeamMember teamMember) {
        if (sessionListBean == null) {
            Blog.i("AdvancedTeamMemberPanel", "account:" + teamMember.getAccount() + ",查询到的userInfo为null");
            return true;
        }

        if (tAdapterDelegate.getListViewType() == TeamMemberDelegate.TYPE.AIT_LIST) {
            if (teamMember.getAccount().equals(NimUIKit.getAccount())) {
                return true;
            }
        }

        //过滤当前列表类型不展示的成员
        if (updateTeamMemberDataSourceForRemoveList(teamMember)) {
            Blog.i("AdvancedTeamMemberPanel", "account:" + teamMember.getAccount() + ",没有权限删除的群员");
            return true;
        }

        if (sessionListBean.isRobot() && (mActivity instanceof AdvancedTeamAddManagerActivity
                || mActivity instanceof TransferTeamActivity || mActivity instanceof SelectTeamMemberActivity)) {
            return true;
        }

        return false;
    }

    /**
     * True means drop. LIST, AIT_LIST, SELECT and ADD_MANAGER keep everyone. REMOVE_LIST keeps
     * only members that canRemovedFromList allows. For any other view type the first clause is
     * always true, so every member is dropped.
     */
    private boolean updateTeamMemberDataSourceForRemoveList(TeamMember teamMember) {
        return (!canRemovedFromList(teamMember) || tAdapterDelegate.getListViewType() != TeamMemberDelegate.TYPE.REMOVE_LIST)
                && tAdapterDelegate.getListViewType() != TeamMemberDelegate.TYPE.LIST
                && tAdapterDelegate.getListViewType() != TeamMemberDelegate.TYPE.AIT_LIST
                && tAdapterDelegate.getListViewType() != TeamMemberDelegate.TYPE.SELECT
                && tAdapterDelegate.getListViewType() != TeamMemberDelegate.TYPE.ADD_MANAGER;
    }

    /**
     * Precedence of the group key: a robot gets "BOT". Otherwise an owner or manager gets "*" in
     * LIST, REMOVE_LIST or ADD_MANAGER. Otherwise the key is the upper-cased first letter of the
     * pinyin of the name's first character, or "#" when there is no such letter.
     */
    private String getNameFirstChar(String shortName, TeamMember teamMember, SessionListBean sessionListBean) {
        String pinyin = null;
        if (!TextUtils.isEmpty(shortName)) {
            pinyin = Pinyin.toPinyin(shortName.charAt(0));
        }
        String headerName = null;
        if (!TextUtils.isEmpty(pinyin)) {
            headerName = String.valueOf(pinyin.charAt(0)).toUpperCase();
        }
        // The pattern checks a single Latin letter; anything else, for example a header of "3",
        // becomes "#".
        if (headerName == null || !Pattern.compile("[a-zA-Z]").matcher(headerName).matches()) {
            headerName = defaultChar;
        }

        //群主和管理员归入“*”分组
        if (tAdapterDelegate.getListViewType() == TeamMemberDelegate.TYPE.LIST ||
                tAdapterDelegate.getListViewType() == TeamMemberDelegate.TYPE.REMOVE_LIST ||
                tAdapterDelegate.getListViewType() == TeamMemberDelegate.TYPE.ADD_MANAGER) {
            if (TeamMemberType.Owner == teamMember.getType() || TeamMemberType.Manager == teamMember.getType()) {
                headerName = adminChar;
            }
        }

        // Checked last, so a robot lands in "BOT" even if it is a manager. sessionListBean is
        // non-null here because filterMembers drops rows without user info first.
        if (sessionListBean.isRobot()) {
            headerName = botChar;
        }

        return headerName;
    }

    // 将群主移到管理员分组的首位
    private void sortAdminGroup(List<TeamMemberListAdapter.TeamMemberItem> teamMemberList) {
        // Called only for the "*" group. In AIT_LIST that group holds just the @-all row, which
        // has no member, so this size check returns before getMember() is read on it.
        if (teamMemberList == null || teamMemberList.size() <= 1) {
            return;
        }
        int createIndex = -1;
        for (int i = 0; i < teamMemberList.size(); i++) {
            if (TeamMemberType.Owner == teamMemberList.get(i).getMember().getType()) {
                createIndex = i;
            }
        }
        if (createIndex != -1) {
            // Swaps rather than shifts: [A, B, owner C] becomes [C, B, A], so the row that was
            // first takes the owner's old place. If several rows were Owner, the last one found
            // wins.
            Collections.swap(teamMemberList, createIndex, 0);
        }
    }

    /**
     * Compares show names with a Chinese-locale Collator, so the order follows that locale's
     * collation rules, not raw character codes.
     */
    private void sortListByName(List<TeamMemberListAdapter.TeamMemberItem> teamMemberList) {
        Collator instance = Collator.getInstance(Locale.CHINESE);
        Collections.sort(teamMemberList, (o1, o2) -> instance.compare(o1.getShowName(), o2.getShowName()));
    }

    /**
     * Any user-info change rebuilds the whole list, whichever accounts changed. Passing false
     * unregisters the cached observer instance.
     */
    private void registerUserInfoChangedObserver(boolean register) {
        if (register) {
            if (userInfoObserver == null) {
                userInfoObserver = new UserInfoObserver() {
                    @Override
                    public void onUserInfoChanged(List<String> accounts) {
                        updateTeamMemberDataSource();
                    }
                };
            }
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, true);
        } else {
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, false);
        }
    }

    /**
     * Sets the letters, then builds and shows the index bound to listview through the adapter.
     */
    private void updateidxView(String[] keys) {
        idxView.setLetters(keys);
        adapter.createLivIndex(listview, idxView, null, null).show();
        idxView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                idxView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) idxView.getLayoutParams();
                // The listener removes itself on its first call, so the height is set once per
                // update: keys.length times dp2px(14f). Five keys give five times that value.
                linearParams.height = keys.length * CommonUtilKt.dp2px(14f);
                idxView.requestLayout();
            }
        });
    }

    /**
     * Touching the list, the results or the empty state hides the keyboard. Returning false lets
     * the touch still scroll or click.
     */
    private void initListener() {
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtil.INSTANCE.hideKeyBoard(mActivity, autoCompleteEditText);
                return false;
            }
        });

        mainSearchRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtil.INSTANCE.hideKeyBoard(mActivity, autoCompleteEditText);
                return false;
            }
        });

        noSearchResultLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtil.INSTANCE.hideKeyBoard(mActivity, autoCompleteEditText);
                return false;
            }
        });
        autoCompleteEditText.init();
    }

    /**
     * Shows the member list and index bar and hides the results and empty state; the clear button
     * also calls it directly.
     */
    @Override
    public void searchKeyIsNull() {
        listview.setVisibility(View.VISIBLE);
        idxView.setVisibility(View.VISIBLE);
        mainSearchRecyclerView.setVisibility(View.GONE);
        noSearchResultLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Removes robot entries in place from the list it is given, and only for the same three host
     * activities that filterMembers checks, so the search results match the member list.
     */
    private void filterRobot(List searchResultList) {
        if (mActivity instanceof AdvancedTeamAddManagerActivity
                || mActivity instanceof TransferTeamActivity || mActivity instanceof SelectTeamMemberActivity) {
            Iterator iterator = searchResultList.iterator();
            while (iterator.hasNext()) {
                Employee employee = (Employee) iterator.next();
                if (TextUtils.equals(employee.getMemberType(), Employee.MemberType.Robot.getType())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Filters the given list in place before showing it. Robots go first, through filterRobot;
     * then REMOVE_LIST drops members that cannot be removed, and AIT_LIST drops the current user.
     * If those two filters leave nothing, noResult is shown instead; other view types pass the
     * list to the adapter directly.
     */
    @Override
    public void haveResult(List searchResultList, CharSequence keyword) {
        listview.setVisibility(View.GONE);
        idxView.setVisibility(View.GONE);
        mainSearchRecyclerView.setVisibility(View.VISIBLE);
        noSearchResultLinearLayout.setVisibility(View.GONE);

        filterRobot(searchResultList);

        if (tAdapterDelegate.getListViewType() == TeamMemberDelegate.TYPE.REMOVE_LIST) {
            Iterator iterator = searchResultList.iterator();
            while (iterator.hasNext()) {
                Employee employee = (Employee) iterator.next();
                // getImCode is used as the account for the team member lookup.
                if (!canRemovedFromList(employee.getImCode())) {
                    iterator.remove();
                }
            }
            if (searchResultList.isEmpty()) {
                noResult(keyword);
                return;
            }
            teamSearchAdapter.setData(searchResultList);
        } else if (tAdapterDelegate.getListViewType() == TeamMemberDelegate.TYPE.AIT_LIST) {
            Iterator iterator = searchResultList.iterator();
            while (iterator.hasNext()) {
                Employee employee = (Employee) iterator.next();
                if (employee.getImCode().equals(NimUIKit.getAccount())) {
                    iterator.remove();
                }

            }

            if (searchResultList.isEmpty()) {
                noResult(keyword);
                return;
            }
            teamSearchAdapter.setData(searchResultList);
        } else {
            teamSearchAdapter.setData(searchResultList);

        }

    }

    /**
     * Hides the list, index and results, and shows the empty state with the keyword formatted by
     * StringUtils.searchNoResultHtmlShow.
     */
    @Override
    public void noResult(CharSequence keyword) {
        listview.setVisibility(View.GONE);
        idxView.setVisibility(View.GONE);
        mainSearchRecyclerView.setVisibility(View.GONE);
        noSearchResultLinearLayout.setVisibility(View.VISIBLE);
        noSearchHintTextView.setText(StringUtils.searchNoResultHtmlShow(keyword));
    }

    /**
     * Screen height in pixels, taken from Display.getSize of the default display.
     */
    public int getScreenHeight() {
        WindowManager windowmanager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowmanager.getDefaultDisplay().getSize(point);
        int screenHeight = point.y;
        return screenHeight;
    }

    /**
     * Same as the main constructor with isSelectAVCallMember false, which keeps the default search
     * hint.
     */
    public AdvancedTeamMemberListPanel(final Activity activity, final String tid,
                                       final TeamMemberDelegate tAdapterDelegate,
                                       final TeamMemberListAdapter.RemoveMemberCallback removeMemberCallback,
                                       final TeamMemberListAdapter.AddMemberCallback addMemberCallback,
                                       final TeamMemberHolderEventListener teamMemberHolderEventListener,
                                       final TeamMemberListAdapter.isMultiAitCallback isMultiAitCallback) {
        this(activity, tid, tAdapterDelegate, removeMemberCallback, addMemberCallback,
                teamMemberHolderEventListener, isMultiAitCallback, false);
    }

    /**
     * * 构造方法*
     *
     * @param activity              上下文
     * @param tid                   群id
     * @param tAdapterDelegate      列表代理
     * @param removeMemberCallback  移除群成员的回调
     * @param addMemberCallback     添加群成员的回调
     * @param teamMemberHolderEventListener 条目事件回调
     * @param isMultiAitCallback    返回是否为多人@的回调
     * @param isSelectAVCallMember  是否为选择音视频通话成员
     */
    public AdvancedTeamMemberListPanel(final Activity activity, final String tid,
                                       final TeamMemberDelegate tAdapterDelegate,
                                       final TeamMemberListAdapter.RemoveMemberCallback removeMemberCallback,
                                       final TeamMemberListAdapter.AddMemberCallback addMemberCallback,
                                       final TeamMemberHolderEventListener teamMemberHolderEventListener,
                                       final TeamMemberListAdapter.isMultiAitCallback isMultiAitCallback,
                                       final boolean isSelectAVCallMember) {
        // Order matters: fields come first because initView hands the delegate and callbacks to
        // both adapters, and loadTeamInfo runs before any rows are built. Rows appear only after
        // updateTeamMember.
        super();

        this.mActivity = activity;
        this.teamId = tid;
        this.tAdapterDelegate = tAdapterDelegate;

        // callback
        this.removeMemberCallback = removeMemberCallback;
        this.addMemberCallback = addMemberCallback;
        this.isMultiAitCallback = isMultiAitCallback;
        this.teamMemberHolderEventListener = teamMemberHolderEventListener;
        this.isSelectAVCallMember = isSelectAVCallMember;

        registerUserInfoChangedObserver(true);
        loadTeamInfo();
        initView();
    }

    /**
     * * 更新数据源*
     *
     * @param allMembers 群成员的相关数据
     */
    // 更新群成员
    public void updateTeamMember(List<TeamMember> allMembers) {

        // Always passes isClear true, so the given list replaces the current members instead of
        // being merged.
        addTeamMembers(allMembers, true);
    }

    /**
     * A null or empty list is ignored and changes nothing. With isClear the list replaces
     * allMembers; otherwise members whose account is already in memberAccounts are skipped. Roles,
     * managerList and memberAccounts are then recomputed over the whole list, the rows are
     * rebuilt, and the delegate is told the current user's permissions.
     */
    private void addTeamMembers(List<TeamMember> teamMembers, boolean isClear) {
        if (teamMembers != null && !teamMembers.isEmpty()) {

            if (isClear) {
                this.allMembers.clear();
                memberAccounts.clear();
            }

            if (this.allMembers.isEmpty()) {
                this.allMembers.addAll(teamMembers);
            } else {
                for (TeamMember teamMember : teamMembers) {
                    if (!memberAccounts.contains(teamMember.getAccount())) {
                        this.allMembers.add(teamMember);
                    }
                }
            }

            // Cleared only after the merge check above has used the old contents; the loop then
            // refills it in allMembers order.
            memberAccounts.clear();
            managerList.clear();
            isSelfManager = false;
            isSelfAdmin = false;
            for (TeamMember teamMember : this.allMembers) {
                initManagerList(teamMember);
                if (teamMember.getAccount().equals(NimUIKit.getAccount())) {
                    if (teamMember.getType() == TeamMemberType.Manager) {
                        // These flags are reset above and set here from the user's current role,
                        // so a later update in which the user no longer holds the role clears them.
                        isSelfManager = true;
                    } else if (teamMember.getType() == TeamMemberType.Owner) {
                        isSelfAdmin = true;
                        // When the current user is Owner, creator is set to that account, so
                        // initMemberIdentity marks it "owner" even if loadTeamInfo found no team.
                        creator = NimUIKit.getAccount();
                    }
                }
                memberAccounts.add(teamMember.getAccount());
            }
            // Rebuilt only after the flags are set, because filtering and removability read
            // isSelfAdmin and isSelfManager.
            updateTeamMemberDataSource();

            tAdapterDelegate.notifySelfPermissionResult(isSelfAdmin, isSelfManager);
            // An owner and two managers give managerCount 2, since initManagerList adds only the
            // Manager type.
            managerCount = managerList.size();
        }
    }

    // 外部通知 notify data set changed
    public void notifyDataSetChanged() {
        // Refreshes both adapters without rebuilding any rows; resetData rebuilds from allMembers.
        adapter.notifyDataSetChanged();
        if (teamSearchAdapter != null) {
            teamSearchAdapter.notifyDataSetChanged();
        }
    }

    // 恢复原始数据结构
    public void resetData() {
        // Rebuilds from the stored members, keeping ticked rows selected and picking up current
        // names and the delegate's current view type.
        updateTeamMemberDataSource();
    }

    public void onDestroy() {
        // Unregisters the user-info observer; until this is called, user-info changes keep
        // rebuilding this panel's list.
        registerUserInfoChangedObserver(false);
    }

    public int getTeamManagerCount() {
        return managerCount;
    }

    public void onBackPressed() {
        // Only hides the keyboard; the search state and the list stay as they are.
        KeyBoardUtil.INSTANCE.hideKeyBoard(mActivity, autoCompleteEditText);
    }
}
