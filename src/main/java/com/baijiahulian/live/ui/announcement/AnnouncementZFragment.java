/*
 * Fills a dialog with the room announcement that AnnouncementPresenterImpl delivers through
 * showAnnouncement. init looks up the two text views, so a delivery that arrives before init is
 * ignored. Each non-empty announcement shown is written to preferences under the presenter's room
 * key.
 */
package com.baijiahulian.live.ui.announcement;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.utils.PrefUtils;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.valravia.android.zenberix_basesdk.mvp.BaseView;

/**
 * The room's announcement, read only: its text and link. What was shown is remembered per room,
 * so the controller stops marking the announcement as new.
 */
public class AnnouncementZFragment extends BaseDialogFragment implements BaseView<AnnouncementPresenterImpl> {

    private AnnouncementPresenterImpl presenter;
    private TextView contentView2;
    private TextView linkView;

    public static AnnouncementZFragment newInstance() {
        return new AnnouncementZFragment();
    }

    @Override
    public void setPresenter(AnnouncementPresenterImpl presenter) {
        this.presenter = presenter;
        setBasePresenter(presenter);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_announcement;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        title(getString(StringRes.announcement_title));
        // Named contentView2 because contentView already holds the dialog's inherited layout,
        // which both lookups search.
        contentView2 = (TextView) contentView.findViewById(IdRes.announcement_text);
        linkView = (TextView) contentView.findViewById(IdRes.announcement_link);
    }

    public void showAnnouncement(String content, String link) {
        if (contentView2 == null) return;
        contentView2.setText(TextUtils.isEmpty(content) ? getString(StringRes.announcement_empty) : content);
        linkView.setText(link == null ? "" : link);
        Context context = getContext();
        // Only non-empty content is stored, so an empty announcement leaves the last saved value
        // in place; getContext is null once the fragment is detached, which also skips the write.
        if (context != null && !TextUtils.isEmpty(content)) {
            // With content "Hi" and link "abc" the stored value is "Hiabc"; with an empty or null
            // link it is just "Hi".
            String checkSum = TextUtils.isEmpty(link) ? content : content + link;
            PrefUtils.storeValue(context, presenter.getRoomKey(), checkSum);
        }
    }
}
