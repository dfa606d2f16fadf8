/*
 * Builds a member picker that lists session members grouped under letter headings, with an
 * optional remote search mode, inside the given activity's layout. The constructor always builds
 * the grouped list; only team sessions also get a search box. Typed text is debounced and sent to
 * InSessionSearchRepository, and the returned members are matched by imCode against the grouped
 * list's own items, so both adapters show the same item objects. The caller must call
 * setLastSelectedData before updateTeamMember, because building the groups reads that list to mark
 * members as selected.
 */
package com.netease.nim.uikit.business.search.view;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.common.utils.StringUtils;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.KeyBoardUtil;
import com.ixtavan.ei.library.widget.AutoCompleteEditText;
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.search.adapter.FilterMemberListAdapter;
import com.netease.nim.uikit.business.search.adapter.FilterMemberSearchAdapter;
import com.netease.nim.uikit.business.search.data.GetSessionMemberRequest;
import com.netease.nim.uikit.business.search.data.SessionMemberBean;
import com.netease.nim.uikit.business.search.repo.InSessionSearchRepository;
import com.netease.nim.uikit.business.team.ui.TeamMemberListBarDecoration;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 群内筛选成员
 */
public class FilterMemberListPanel {
    private SwipeRecyclerView memberListView;
    /**
     * Stays null unless the session is a team, so callers must null-check it as
     * notifyDataSetChanged does.
     */
    public FilterMemberSearchAdapter filterMemberSearchAdapter;

    /**
     * Stays null for non-team sessions; onBackPressed checks for null before hiding the keyboard.
     */
    private AutoCompleteEditText autoCompleteEditText;
    private RecyclerView mainSearchRecyclerView;
    private LinearLayout noSearchResultLinearLayout;
    private TextView noSearchHintTextView;
    private LinearLayout searchProcessLinearLayout;
    private View iconDelImageView;
    private static final String TAG = "FilterMemberListPanel";
    private FilterSessionMemberActivity mActivity;
    public FilterMemberListAdapter adapter;
    private LetterIndexView idxView;
    /**
     * The same list instance is handed to the adapter and to the bar decoration, so it is cleared
     * and refilled in place rather than replaced.
     */
    public ArrayList<FilterMemberListAdapter.TeamMemberItem> dataSource;
    /**
     * Group key for members without a letter initial, invalid members and resigned members; it is
     * always the last group.
     */
    private final String defaultChar = "#";
    private final String botChar = "BOT";
    /**
     * Accumulates members across updateTeamMember calls; passing the same members twice lists them
     * twice.
     */
    private List<SessionMemberBean> memberList = new ArrayList<>();
    private FilterMemberListAdapter.RemoveMemberCallback removeMemberCallback;
    private FilterMemberListAdapter.AddMemberCallback addMemberCallback;
    private String sessionId;
    /**
     * Members selected earlier, compared by imCode to tag list items as SELECTED; it must be set
     * before the groups are built.
     */
    private List<SessionMemberBean> lastSelectedMembers;

    public FilterMemberListPanel(FilterSessionMemberActivity activity, String imCode, int sessionType, FilterMemberListAdapter.RemoveMemberCallback removeMemberCallback, FilterMemberListAdapter.AddMemberCallback addMemberCallback) {

        this.mActivity = activity;
        this.sessionId = imCode;
        this.removeMemberCallback = removeMemberCallback;
        this.addMemberCallback = addMemberCallback;
        initView();
        // Only team sessions get the search box and search views; other session types keep just
        // the grouped list.
        if (sessionType == SessionTypeEnum.Team.getValue()) { // 群聊才支持搜索
            initSearch();
        }
    }

    private void initSearch() {
        // Inflates the shared search input into the activity's container and starts with both
        // search result views hidden, so the grouped list is what shows first.
        RelativeLayout relativeLayout = mActivity.findViewById(R.id.message_team_member_list_search_container);
        View searchView = View.inflate(mActivity, R.layout.common_search_input, null);
        relativeLayout.addView(searchView);

        autoCompleteEditText = searchView.findViewById(R.id.searchEditText);
        searchProcessLinearLayout = searchView.findViewById(R.id.searchProcessLinearLayout);
        iconDelImageView = searchView.findViewById(R.id.iconDelImageView);
        autoCompleteEditText.setHint(R.string.message_search);
        mainSearchRecyclerView = mActivity.findViewById(R.id.mainSearchRecyclerView);
        noSearchResultLinearLayout = mActivity.findViewById(R.id.noSearchResultLinearLayout);
        noSearchHintTextView = mActivity.findViewById(R.id.noSearchHintTextView);
        mainSearchRecyclerView.setVisibility(View.GONE);
        noSearchResultLinearLayout.setVisibility(View.GONE);

        mainSearchRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        filterMemberSearchAdapter = new FilterMemberSearchAdapter(sessionId, mActivity, addMemberCallback, removeMemberCallback);
        mainSearchRecyclerView.setAdapter(filterMemberSearchAdapter);
        initSearchEditView();
        setKeyBoardConfig();
    }

    /**
     * The Disposables returned by both subscribe calls are not kept, hence the CheckResult
     * suppression.
     */
    @SuppressLint("CheckResult")
    private void initSearchEditView() {
        iconDelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCompleteEditText.setText("");
                // Switches back to the grouped list at once instead of waiting out the 500 ms
                // debounce for the emptied text.
                searchKeyIsNull(); // 无需依赖下面的监听, 在此直接响应
            }
        });
        // 监听回车键
        autoCompleteEditText.setOnKeyListener((v, keyCode, event) -> {
            // Matching only ACTION_UP handles each Enter press once, and returning true consumes
            // the key after the keyboard is closed.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) { //回车键
                // 隐藏键盘
                KeyBoardUtil.INSTANCE.closeKeyBord(autoCompleteEditText, mActivity);
                return true;
            }
            return false;
        });


        // This stream is not debounced, so the clear button appears or hides on every keystroke.
        autoCompleteEditText.getAfterTextChangeEvents().subscribe(charSequence -> {
            // 监听输入框, 显示隐藏清空按钮
            if (!TextUtils.isEmpty(charSequence)) {
                iconDelImageView.setVisibility(View.VISIBLE);
            } else {
                iconDelImageView.setVisibility(View.GONE);
            }
        });
        // Debouncing sends one request per pause; typing "a", "b", "c" within 500 ms searches only
        // "abc", and empty text restores the normal view instead of searching.
        autoCompleteEditText.getAfterTextChangeEvents().debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()) // 主线程接收
                .filter(new Predicate<CharSequence>() {
                    @Override
                    public boolean test(CharSequence s) {
                        // 过滤掉空搜索
                        if (TextUtils.equals(s.toString(), "")) {
                            searchKeyIsNull(); // 展示正常界面
                            return false;
                        }
                        return true;
                    }
                })
                .map(charSequence -> {
                    // The map is used only for its side effect of showing the progress indicator
                    // on the main thread before the request starts.
                    startSearch();
                    return charSequence;
                }) // 设置为开始搜索状态
                .observeOn(io.reactivex.schedulers.Schedulers.io()) //IO线程发起网络请求
                .switchMap(searchKey -> {
                    GetSessionMemberRequest request = new GetSessionMemberRequest(searchKey.toString(), sessionId);
                    return InSessionSearchRepository.Companion.getInstance().getSessionMemberList(request)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError(throwable -> {
                                endSearch();
                                throwable.printStackTrace();
                            })
                            .onErrorResumeNext(Observable.empty());
                })
                .observeOn(AndroidSchedulers.mainThread()) // 主线程处理
                .subscribe(listBaseResp -> { // 结果展示
                    // The no-result hint uses the box's current text, not the key that produced
                    // this response.
                    if (listBaseResp.isEmpty()) {
                        Editable editable = autoCompleteEditText.getText();
                        noResult(editable != null ? editable.toString() : "");
                    } else {
                        haveResult(listBaseResp);
                    }
                    endSearch();
                }, throwable -> {
                    endSearch();
                    throwable.printStackTrace();
                });
        // Called only after the listeners and subscriptions above are attached.
        autoCompleteEditText.init();
    }

    private void initView() {
        setSmartRefreshLayoutConfig();
        idxView = mActivity.findViewById(R.id.liv_index);
        memberListView = mActivity.findViewById(R.id.recyclerView);
        dataSource = new ArrayList<>();
        adapter = new FilterMemberListAdapter(mActivity, dataSource, removeMemberCallback, addMemberCallback);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberListView.setLayoutManager(layoutManager);

        memberListView.setAdapter(adapter);

        // init decoration
        TeamMemberListBarDecoration barDecoration = new TeamMemberListBarDecoration(mActivity,
                new FilterMemberDecorationCallbackImpl(dataSource));
        // The decoration reads the shared dataSource to draw group header bars.
        memberListView.addItemDecoration(barDecoration);
    }


    /**
     * 键盘设置
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setKeyBoardConfig() {
        // Returning false hides the keyboard without consuming the touch, so scrolling and clicks
        // still work.
        View.OnTouchListener onTouchListener = (v, event) -> {
            KeyBoardUtil.INSTANCE.hideKeyBoard(mActivity, autoCompleteEditText);
            return false;
        };
        memberListView.setOnTouchListener(onTouchListener);
        mainSearchRecyclerView.setOnTouchListener(onTouchListener);
        noSearchResultLinearLayout.setOnTouchListener(onTouchListener);
    }

    /**
     * 下拉刷新配置
     */
    private void setSmartRefreshLayoutConfig() {
        SmartRefreshLayout smartRefreshLayout = mActivity.findViewById(R.id.smartRefreshLayout);
        // Only pull-to-refresh is enabled; load-more and over-scroll bounce are turned off.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setDragRate(0.8f);
        smartRefreshLayout.setReboundDuration(700);
        smartRefreshLayout.setEnableOverScrollBounce(false);
        smartRefreshLayout.setEnableAutoLoadMore(false);
    }

    /**
     * Stably partitions the "#" group into in-team, then not-in-team but not resigned, then
     * resigned. The isInTeam check comes first, so an in-team member flagged as resigned stays in
     * the first part. Because this runs after sortGroupByName, each part keeps name order.
     */
    private void sortDefaultGroup(List<FilterMemberListAdapter.TeamMemberItem> group) {
        // 对#号开头的分组按照已入群、未入群未离职、离职排序
        if (group == null || group.isEmpty()) {
            return;
        }
        // 已入群
        List<FilterMemberListAdapter.TeamMemberItem> isInTeamUser = new ArrayList<>();
        // 未入群未离职
        List<FilterMemberListAdapter.TeamMemberItem> isOutTeamUser = new ArrayList<>();
        // 离职
        List<FilterMemberListAdapter.TeamMemberItem> isResignUser = new ArrayList<>();

        for (FilterMemberListAdapter.TeamMemberItem teamMemberItem : group) {
            if (teamMemberItem.getUserInfo().isInTeam()) {
                isInTeamUser.add(teamMemberItem);
            } else if (teamMemberItem.getUserInfo().isResign()) {
                isResignUser.add(teamMemberItem);
            } else {
                isOutTeamUser.add(teamMemberItem);
            }
        }

        List<FilterMemberListAdapter.TeamMemberItem> result = new ArrayList<>();
        result.addAll(isInTeamUser);
        result.addAll(isOutTeamUser);
        result.addAll(isResignUser);
        group.clear();
        group.addAll(result);
    }

    private void sortGroupByName(List<FilterMemberListAdapter.TeamMemberItem> group) {
        if (group == null || group.isEmpty()) {
            return;
        }
        // The Chinese-locale Collator orders names by that locale's rules, not by raw char values.
        final java.text.Collator instance = java.text.Collator.getInstance(Locale.CHINESE);
        Collections.sort(group, (o1, o2) -> {
            String name1 = o1.getUserInfo().getName();
            String name2 = o2.getUserInfo().getName();
            return instance.compare(name1, name2);
        });
    }

    private void updateTeamMemberDataSource() {
        // An empty member list returns early and leaves the previous dataSource and adapter
        // untouched.
        if (memberList.size() <= 0) {
            return;
        }
        dataSource.clear();
        // Fixed group order: A to Z, then BOT, then "#".
        List<String> mLetterList = new ArrayList<>(Arrays.asList("A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,BOT,#".split(",")));
        // The TreeMap orders keys by their position in mLetterList, so "BOT" (index 26) sorts
        // after "Z" (25) and "#" (27) comes last. getGroupChar only produces keys from this list.
        Map<String, List<FilterMemberListAdapter.TeamMemberItem>> groupMap = new TreeMap<>(
                (o1, o2) -> mLetterList.indexOf(o1) - mLetterList.indexOf(o2));

        for (SessionMemberBean member : memberList) {
            FilterMemberListAdapter.TeamMemberItemTag tag = getIsSelectedTag(member);
            String groupChar = getNameFirstChar(member);
            String s = getGroupChar(groupChar, member);
            List<FilterMemberListAdapter.TeamMemberItem> orDefault = groupMap.get(s);
            if (orDefault == null) {
                orDefault = new ArrayList<>();
                groupMap.put(s, orDefault);
            }
            orDefault.add(new FilterMemberListAdapter.TeamMemberItem(tag, s, sessionId, member));
        }
        for (Map.Entry<String, List<FilterMemberListAdapter.TeamMemberItem>> stringListEntry : groupMap.entrySet()) {
            // Records the dataSource offset where each group starts before the group is appended;
            // for example, if A has 3 members, A maps to 0 and B to 3. The letter index uses these
            // offsets to jump.
            adapter.getIndexes().put(String.valueOf(stringListEntry.getKey()), dataSource.size());
            List<FilterMemberListAdapter.TeamMemberItem> value = stringListEntry.getValue();
            sortGroupByName(value);
            if (defaultChar.equals(stringListEntry.getKey())) {
                sortDefaultGroup(value);
            }
            dataSource.addAll(value);
        }

        // Only groups that have members get a letter, in TreeMap order.
        String[] letters = new String[groupMap.keySet().size()];
        groupMap.keySet().toArray(letters);
        adapter.notifyDataSetChanged();
        updateidxView(letters);
    }

    /**
     * The layout listener removes itself on the first pass, so the index is resized once; for
     * example, 5 letters give a height of 5 × 14 dp = 70 dp.
     */
    private void updateidxView(String[] letters){
        idxView.setLetters(letters);
        adapter.createLivIndex(memberListView, idxView, null, null).show();
        idxView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 字母索引高度设置成正好等于letters * 每个字母的高度
                idxView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) idxView.getLayoutParams();
                layoutParams.height = letters.length* CommonUtilKt.dp2px(14);
                idxView.requestLayout();
            }
        });
    }

    private String getNameFirstChar(SessionMemberBean item) {
        // The group letter comes from the first char of getDomain, upper-cased; a null or empty
        // domain gives "#".
        return TextUtils.isEmpty(item.getDomain()) ? "#" : String.valueOf(item.getDomain().charAt(0)).toUpperCase();
    }

    private String getGroupChar(String char1, SessionMemberBean item) {
        String resultString = char1;
        // Non-letters, members with validFlag 0, and members whose HR status counts as resigned go
        // to "#". This check runs before the robot check, so a resigned robot also lands in "#".
        if (!Pattern.compile("[a-zA-Z]").matcher(resultString).matches() || item.getValidFlag() == 0 || UserInfoHelper.isUserResignationByHrStatus(item.getHrStatus())) {
            resultString = "#";
        } else {
            // 机器人成员
            if (7 == item.getMemberType()) {
                resultString = botChar;
            }
        }
        return resultString;
    }

    private FilterMemberListAdapter.TeamMemberItemTag getIsSelectedTag(SessionMemberBean item) {
        FilterMemberListAdapter.TeamMemberItemTag tag = FilterMemberListAdapter.TeamMemberItemTag.NORMAL;
        // Linear scan by imCode; any match tags the item SELECTED. This throws if
        // setLastSelectedData was never called.
        for (SessionMemberBean lastSelectedMember : lastSelectedMembers) {
            if (lastSelectedMember.getImCode().equals(item.getImCode())) {
                tag = FilterMemberListAdapter.TeamMemberItemTag.SELECTED;
            }
        }
        return tag;
    }


    /**
     * Switches to the search list and hides the grouped list and its index.
     */
    public void haveResult(List<SessionMemberBean> result) {
        memberListView.setVisibility(View.GONE);
        idxView.setVisibility(View.GONE);
        mainSearchRecyclerView.setVisibility(View.VISIBLE);
        noSearchResultLinearLayout.setVisibility(View.GONE);

        List<FilterMemberListAdapter.TeamMemberItem> searchResult = new ArrayList<>();
        // Looping over dataSource first keeps results in grouped-list order, not server order.
        // Server members missing from dataSource are dropped, and the same item objects are
        // reused, so selection changes show in both lists.
        for (FilterMemberListAdapter.TeamMemberItem teamMemberItem : dataSource) {
            for (SessionMemberBean sessionMemberBean : result) {
                if (teamMemberItem.getUserInfo().getImCode().equals(sessionMemberBean.getImCode())) {
                    searchResult.add(teamMemberItem);
                }
            }
        }
        filterMemberSearchAdapter.setData(searchResult);
    }

    public void noResult(CharSequence editable) {
        memberListView.setVisibility(View.GONE);
        idxView.setVisibility(View.GONE);
        mainSearchRecyclerView.setVisibility(View.GONE);
        noSearchResultLinearLayout.setVisibility(View.VISIBLE);
        // The hint is built from the searched keyword by StringUtils.searchNoResultHtmlShow.
        noSearchHintTextView.setText(StringUtils.searchNoResultHtmlShow(editable));
    }

    /**
     * 开始搜索
     */
    private void startSearch() {
        searchProcessLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 搜索完成
     */
    private void endSearch() {
        searchProcessLinearLayout.setVisibility(View.GONE);
    }

    /**
     * 搜索关键词为空，展示正常界面
     */
    public void searchKeyIsNull() {
        // Restores the grouped list and index and hides both search result views.
        memberListView.setVisibility(View.VISIBLE);
        idxView.setVisibility(View.VISIBLE);
        mainSearchRecyclerView.setVisibility(View.GONE);
        noSearchResultLinearLayout.setVisibility(View.GONE);
    }


    /**
     * Both adapters are refreshed because they share item objects; the search adapter exists only
     * for team sessions.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        if (null != filterMemberSearchAdapter) {
            filterMemberSearchAdapter.notifyDataSetChanged();
        }
    }

    public void setLastSelectedData(List<SessionMemberBean> lastSelectedMembers) {
        // Keeps the caller's list reference, which is read each time the groups are rebuilt.
        this.lastSelectedMembers = lastSelectedMembers;
    }

    public void onBackPressed() {
        if (null != autoCompleteEditText) {
            KeyBoardUtil.INSTANCE.hideKeyBoard(mActivity, autoCompleteEditText);
        }
    }

    public void updateTeamMember(List<SessionMemberBean> teamMembers) {
        // Appends to the members already held and rebuilds every group from scratch.
        memberList.addAll(teamMembers);
        updateTeamMemberDataSource();
    }
}
