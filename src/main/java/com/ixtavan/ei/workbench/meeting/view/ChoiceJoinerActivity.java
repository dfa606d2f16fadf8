/*
 * Lets the user pick meeting participants through a name search and returns the picks to the
 * caller. startActivityForResult passes the current picks under "choiceList", and onCreate copies
 * them into choiceDataList. JoinerAdapter shows that list in a one-column grid with delete
 * buttons. Tapping the search bar runs ChoiceJoinerViewModel.searchList off the main thread and
 * fills dataList, which SpeakerAdapter shows. Tapping a result adds it to the picks unless a pick
 * with the same name exists. Complete returns the picks under "attendJoinerList" with HAVE_SELECT,
 * while back returns NO_SELECT with no data.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.ixtavan.ei.library.base.TitleBarHelper;
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.workbench.R;
import com.ixtavan.ei.workbench.meeting.utils.InjectorUtils;
import com.ixtavan.ei.workbench.meeting.viewmodel.ChoiceJoinerViewModel;
import com.ixtavan.ei.workbench.meeting.vo.SearchRequest;
import com.ixtavan.ei.workbench.meeting.vo.SearchResultListModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class ChoiceJoinerActivity extends BaseMvvmActivity<ChoiceJoinerViewModel> implements View.OnClickListener {

    private ListView joinerList;
    private GridView joinerGrid;
    private TextView cancelSearch;
    private TextView choiceComplete;
    private LinearLayout searchJoinerLl;
    private EditText inputName;
    private RelativeLayout joinerListRl;
    private RelativeLayout joinerGridRl;
    private RelativeLayout emptyView;

    private SpeakerAdapter speakerAdapter;
    private JoinerAdapter joinerAdapter;
    private Disposable searchDisposable;

    /**
     * The caller tells the two outcomes apart by these resultCode values. Only HAVE_SELECT comes
     * with an intent carrying the list.
     */
    public static int HAVE_SELECT = 1001;           //选择了参与人时的resultCode
    public static int NO_SELECT = 1002;             //未选择参与人时的resultCode

    /**
     * dataList holds the latest search results and is replaced on each successful search.
     * choiceDataList holds the picks; both adapters and the result intent read it directly.
     */
    private List<SearchResultListModel> dataList = new ArrayList<>();
    private List<SearchResultListModel> choiceDataList = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_choice_joiner;
    }

    @Override
    public void onCreate(@Nullable android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The launch extras must hold a non-null list under "choiceList", as
        // startActivityForResult below supplies. Without extras, or with a null list, this line
        // throws.
        choiceDataList.addAll((List<SearchResultListModel>) (bundle.getSerializable("choiceList")));
        initViews();
        joinerGrid.setNumColumns(1);
    }


    private void initViews() {
        joinerList = findViewById(R.id.activity_choice_joiner_list);
        joinerGrid = findViewById(R.id.activity_choice_joiner_gv);
        cancelSearch = findViewById(R.id.activity_choice_joiner_cancel);
        searchJoinerLl = findViewById(R.id.activity_choice_joiner_search_ll);
        inputName = findViewById(R.id.activity_choice_joiner_input);
        joinerListRl = findViewById(R.id.activity_choice_joiner_list_rl);
        joinerGridRl = findViewById(R.id.activity_choice_joiner_gv_rl);
        choiceComplete = findViewById(R.id.activity_choice_joiner_complete);
        emptyView = findViewById(R.id.activity_choice_joiner_empty_rl);

        cancelSearch.setOnClickListener(this);
        searchJoinerLl.setOnClickListener(this);
        joinerGridRl.setOnClickListener(this);
        joinerListRl.setOnClickListener(this);
        choiceComplete.setOnClickListener(this);

        inputName.addTextChangedListener(textWatcher);
        speakerAdapter = new SpeakerAdapter(this, R.layout.workbench_video_meeting_item_speaker_layout);
        joinerList.setAdapter(speakerAdapter);
        joinerGrid.setNumColumns(1);
        joinerAdapter = new JoinerAdapter();
        joinerGrid.setAdapter(joinerAdapter);
        inputName.setHint(R.string.workbench_meeting_search_joiner_hint);

    }

    @SuppressLint("CheckResult")
    @Override
    public void onClick(@NonNull View v) {
        int id = v.getId();
        // Clearing the input also triggers afterTextChanged, which repeats the switch back to the
        // picked grid.
        if (id == R.id.activity_choice_joiner_cancel) {
            joinerListRl.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            joinerGridRl.setVisibility(View.VISIBLE);
            inputName.setText("");
        } else if (id == R.id.activity_choice_joiner_search_ll) {
            joinerListRl.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            joinerGridRl.setVisibility(View.GONE);
            // With empty input only a hint toast is shown. The results panel still becomes visible
            // with the previous results, and no request is sent.
            if (TextUtils.isEmpty(inputName.getText().toString())) {
                ToastUtils.showToast(R.string.workbench_meeting_search_joiner_hint);

            } else {
                // Any earlier search is disposed first, so a slower, older response cannot
                // overwrite the results of the newer query.
                if (searchDisposable != null) {
                    searchDisposable.dispose();
                }
                // The request runs on the IO scheduler and its result is delivered on the main
                // thread, so searchSuccess and searchFailed can touch views.
                searchDisposable = mViewModel.searchList(new SearchRequest(inputName.getText().toString(), 1))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(response -> {

                    searchSuccess(response.getData());

                }, e -> {
                    searchFailed(e.getMessage());
                });
            }

            showKeyboard(false);
        } else if (id == R.id.activity_choice_joiner_complete) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The cast works because choiceDataList is an ArrayList, which is Serializable.
            bundle.putSerializable("attendJoinerList", (Serializable) choiceDataList);
            intent.putExtras(bundle);
            setResult(HAVE_SELECT, intent);
            finish();
        }
    }

    /**
     * Copies the results into dataList, which SpeakerAdapter reads. Zero results show the empty
     * view in place of the list.
     */
    public void searchSuccess(List<SearchResultListModel> list) {
        dataList.clear();
        for (int i = 0; i < list.size(); i++) {
            dataList.add(list.get(i));
        }
        if (dataList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            joinerListRl.setVisibility(View.GONE);
        } else {
            joinerListRl.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        speakerAdapter.notifyDataSetChanged();
    }

    public void searchFailed(String mssg) {

    }

    /**
     * Counts and reads dataList directly rather than the ArrayAdapter's own storage. That is why
     * notifyDataSetChanged after searchSuccess refreshes it.
     */
    class SpeakerAdapter extends ArrayAdapter {

        public SpeakerAdapter(@NonNull Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpeakerHolder holder = null;
            // A new row is inflated only when there is no recycled view. Its child views are kept
            // in a SpeakerHolder stored as the view's tag and reused on later calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChoiceJoinerActivity.this).inflate(R.layout.workbench_video_meeting_item_speaker_layout, parent, false);
                holder = new SpeakerHolder();
                holder.speakerName = convertView.findViewById(R.id.item_speaker_name);
                holder.speakerDepartment = convertView.findViewById(R.id.item_speaker_department);
                holder.speakerLayout = convertView.findViewById(R.id.item_speaker_ll);
                convertView.setTag(holder);

            } else {
                holder = (SpeakerHolder) convertView.getTag();
            }
            holder.speakerName.setText(dataList.get(position).getShowName());
            holder.speakerDepartment.setText(dataList.get(position).getName());
            holder.speakerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a result adds it to the picks and switches back to the grid. A
                    // result whose name is already picked is refused with a toast.
                    if (isSameJoiner(dataList.get(position))) {
                        ToastUtils.showToast("不能添加相同的参与人");
                    } else {
                        choiceDataList.add(dataList.get(position));
                        joinerListRl.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        joinerGridRl.setVisibility(View.VISIBLE);
                        joinerAdapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Shows choiceDataList in the grid. getItem returns just the position, since rows are built
     * from the list itself.
     */
    class JoinerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return choiceDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(ChoiceJoinerActivity.this).inflate(R.layout.workbench_video_meeting_item_joiner_layout, parent, false);
                holder = new VideoHolder();
                holder.joinerDelete = convertView.findViewById(R.id.item_joiner_delete);
                holder.joinerName = convertView.findViewById(R.id.item_joiner_name);
                convertView.setTag(holder);
            } else {
                holder = (VideoHolder) convertView.getTag();
            }
            holder.joinerDelete.setVisibility(View.VISIBLE);
            holder.joinerName.setText(choiceDataList.get(position).getShowName());
            holder.joinerDelete.setOnClickListener(v -> {
                // Removes the pick bound at this position and redraws the grid, so later picks
                // shift up one place.
                choiceDataList.remove(choiceDataList.get(position));
                joinerAdapter.notifyDataSetChanged();
            });
            return convertView;
        }
    }

    /**
     * Duplicates are found by equal getName values, not display names, scanning every pick. With
     * picks named "a" and "b", adding a result named "b" returns true.
     */
    private boolean isSameJoiner(SearchResultListModel add) {
        for (int i = 0; i < choiceDataList.size(); i++) {
            if (add.getName().equals(choiceDataList.get(i).getName())) {
                return true;
            }
        }
        return false;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only an emptied field changes the view, returning to the picked grid. Typing alone
            // never searches; a search runs only from the search bar click.
            if (TextUtils.isEmpty(s.toString())) {
                joinerListRl.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                joinerGridRl.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Launches the picker with the current picks. The list must be Serializable, such as an
     * ArrayList, or the cast throws ClassCastException.
     */
    public static void startActivityForResult(Activity activity, List<SearchResultListModel> choiceList, int requestCode) {
        Intent intent = new Intent(activity, ChoiceJoinerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("choiceList", (Serializable) choiceList);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }


    class VideoHolder {

        ImageView joinerDelete;
        TextView joinerName;
    }

    class SpeakerHolder {

        TextView speakerName;
        TextView speakerDepartment;
        LinearLayout speakerLayout;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // Supplies the factory that creates this activity's ChoiceJoinerViewModel.
        return InjectorUtils.INSTANCE.getChoiceJoinerModelFactory();
    }

    @Override
    public View getMiddleView(@NonNull Context context) {
        // Builds the title-bar text view with the library's TitleText style.
        TextView text = new TextView(this);
        text.setText("选择会议参与人");
        TextViewCompat.setTextAppearance(text, com.ixtavan.ei.library.R.style.TitleText);
        return text;
    }

    @Override
    public void onDestroy() {
        // Disposes any pending search so its result is not delivered to views of a destroyed
        // activity.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back sets NO_SELECT with no intent, so any changes to the picks are not returned.
        setResult(NO_SELECT);
        finish();
    }

    @Override
    public View getLeftView(@NonNull Context context) {
        return TitleBarHelper.INSTANCE.createBackView(context);
    }
}
