/*
 * Searches people by the typed name and shows each result's showName in a plain list; tapping a
 * row returns that result to the caller and closes the screen. The adapter's names and dataList's
 * models are refilled together in the same order, so a row's position picks its model. Results are
 * handled on the main thread, and the subscription is kept in mDisposable.
 */
package com.ixtavan.ei.workbench.meeting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.ixtavan.ei.library.base.TitleBarHelper;
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.workbench.R;
import com.ixtavan.ei.workbench.meeting.utils.InjectorUtils;
import com.ixtavan.ei.workbench.meeting.viewmodel.ChoiceSpeakerViewModel;
import com.ixtavan.ei.workbench.meeting.vo.SearchRequest;
import com.ixtavan.ei.workbench.meeting.vo.SearchResultListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择主讲人: search people by a keyword and pick one; the pick goes back as "speakerMessage"
 * with HAVE_SELECT. Laid out as the participant search of ChoiceJoinerActivity.
 */
public class ChoiceSpeakerActivity extends BaseMvvmActivity<ChoiceSpeakerViewModel> {
    /**
     * The result code sent with a pick. Pressing back gives Android's default cancel code instead,
     * so a caller can tell a pick from no pick.
     */
    public static int HAVE_SELECT = 1001;
    /**
     * Models of the last search in list order. The adapter holds only their shown names, so the
     * two lists must always change together.
     */
    private final List<SearchResultListModel> dataList = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText inputName;

    /**
     * The caller's requestCode comes back in onActivityResult along with HAVE_SELECT and the
     * picked model under "speakerMessage".
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChoiceSpeakerActivity.class), requestCode);
    }

    @Override
    protected int getLayout() {
        // Reuses the participant picker's layout; onCreate hides its complete button and grid area
        // and shows only the list.
        return R.layout.activity_choice_joiner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputName = findViewById(R.id.activity_choice_joiner_input);
        ListView list = findViewById(R.id.activity_choice_joiner_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            // SearchResultListModel is Serializable, so it can travel in the Intent. Position
            // indexes dataList because the adapter was filled from it in the same order.
            intent.putExtra("speakerMessage", dataList.get(position));
            setResult(HAVE_SELECT, intent);
            finish();
        });
        findViewById(R.id.activity_choice_joiner_search_ll).setOnClickListener(v -> search());
        findViewById(R.id.activity_choice_joiner_complete).setVisibility(View.GONE);
        findViewById(R.id.activity_choice_joiner_gv_rl).setVisibility(View.GONE);
        findViewById(R.id.activity_choice_joiner_list_rl).setVisibility(View.VISIBLE);
    }

    private void search() {
        if (TextUtils.isEmpty(inputName.getText().toString())) {
            ToastUtils.showToast(R.string.workbench_meeting_search_joiner_hint);
            return;
        }
        // Only an empty field is refused, so a keyword of spaces is sent as typed, with 0 as the
        // request's second value. On an error, the message is shown as a toast and the old list
        // stays.
        mDisposable.add(mViewModel.searchList(new SearchRequest(inputName.getText().toString(), 0))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Both lists are cleared first, so a new search replaces the old rows rather
                    // than adding to them; null data leaves the list empty.
                    dataList.clear();
                    adapter.clear();
                    if (response.getData() != null) dataList.addAll(response.getData());
                    for (SearchResultListModel model : dataList) adapter.add(model.getShowName());
                }, e -> ToastUtils.showToast(e.getMessage())));
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return InjectorUtils.INSTANCE.getChoiceSpeakerModelFactory();
    }

    @Override
    public View getMiddleView(Context context) {
        TextView text = new TextView(this);
        text.setText("选择主讲人");
        TextViewCompat.setTextAppearance(text, com.ixtavan.ei.library.R.style.TitleText);
        return text;
    }

    @Override
    public View getLeftView(Context context) {
        return TitleBarHelper.INSTANCE.createBackView(context);
    }
}
