/*
 * Dialog that shows or edits the room announcement, driven by an AnnouncementPresenter. init wires
 * one text watcher to both the content and link fields, so any keystroke asks the presenter to
 * revalidate, and then starts the presenter's subscription. The presenter calls back to pick edit
 * or read-only mode, fill the fields and set the title action's text, colour and click handler.
 * The editable flag chosen by the mode decides which views setContent and setLink write to, and
 * setPresenter must be called before init.
 */
package com.baijiahulian.live.ui.interactive.announcement;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.StringRes;
import com.valravia.android.zenberix_basesdk.util.Query;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;

public class InteractiveAnnouncementFragment extends BaseDialogFragment implements AnnouncementView {

    /**
     * The arguments bundle is empty; the presenter is supplied separately through setPresenter.
     */
    public static InteractiveAnnouncementFragment newInstance() {
        Bundle args = new Bundle();
        InteractiveAnnouncementFragment fragment = new InteractiveAnnouncementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private AnnouncementPresenter presenter;
    private TextWatcher textWatcher;
    private Query viewFinder;
    /**
     * Starts true, so until a mode is chosen the setters write to the edit fields.
     */
    private boolean editable = true;

    @Override
    public void setContent(String content) {
        // Callbacks arriving while the fragment is not added are dropped, since getString and the
        // views need an attached fragment.
        if(!isAdded()){
            return;
        }
        if (editable) {
            viewFinder.id(IdRes.announcement_content_edit).text(content);
        } else {
            // The read-only view shows a placeholder string rather than a blank panel when there
            // is no announcement.
            if (TextUtils.isEmpty(content)) {
                viewFinder.id(IdRes.announcement_content_text).text(getString(StringRes.announcement_empty));
            } else {
                viewFinder.id(IdRes.announcement_content_text).text(content);
            }
        }
    }


    public void setPresenter(AnnouncementPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_interactive_announcement;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        // The title action starts with no text until the presenter reports a state.
        super.title(getString(StringRes.announcement_title)).editText("");
        viewFinder = Query.with(contentView);
        EditText contentEditText = (EditText) viewFinder.id(IdRes.announcement_content_edit).view();
        EditText linkEditText = (EditText) viewFinder.id(IdRes.announcement_link_edit).view();
        // Always validates both fields together, whichever one changed; text set by setContent or
        // setLink also triggers it.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.validateLink(contentEditText.getText().toString(), linkEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        contentEditText.addTextChangedListener(textWatcher);
        linkEditText.addTextChangedListener(textWatcher);
        // Subscribed last, so the views and the watcher exist before the presenter's callbacks
        // touch them.
        presenter.subscribe();
    }

    @Override
    public void showEditMode() {
        // Edit mode shows the edit field and panel; the link indicator stays hidden because only
        // read-only mode uses it.
        super.editable(true);
        editable = true;
        viewFinder.id(IdRes.announcement_content_edit).visible();
        viewFinder.id(IdRes.announcement_edit_panel).visible();
        viewFinder.id(IdRes.announcement_read_panel).gone();
        viewFinder.id(IdRes.announcement_link_indicator).gone();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners are removed and the presenter's subscription disposed, so neither the
        // fields nor the room call into a presenter that is nulled just below.
        EditText contentEditText = (EditText) viewFinder.id(IdRes.announcement_content_edit).view();
        EditText linkEditText = (EditText) viewFinder.id(IdRes.announcement_link_edit).view();
        contentEditText.removeTextChangedListener(textWatcher);
        linkEditText.removeTextChangedListener(textWatcher);
        textWatcher = null;
        presenter.destroy();
        presenter = null;
    }

    // 0: nothing changed, 1: link is not a valid URL, 2: ready to save
    @Override
    public void setActionState(int state) {
        // In read-only mode the title action is left untouched.
        if (!editable) {
            return;
        }
        switch (state) {
            case 0:
                // States 0 and 1 clear the click handler, so only state 2 can save.
                super.editText(getString(StringRes.announcement_unchanged)).editColor(ContextCompat.getColor(getContext(), ColorIds.announcement_action_unchanged)).editClick(null);
                break;
            case 1:
                super.editText(getString(StringRes.announcement_save)).editColor(ContextCompat.getColor(getContext(), ColorIds.announcement_action_invalid)).editClick(null);
                break;
            case 2:
                super.editText(getString(StringRes.announcement_save)).editColor(ContextCompat.getColor(getContext(), ColorIds.announcement_action_enabled)).editClick(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the fields at click time rather than capturing them when
                                // the state was set.
                                EditText contentEditText = (EditText) viewFinder.id(IdRes.announcement_content_edit).view();
                                EditText linkEditText = (EditText) viewFinder.id(IdRes.announcement_link_edit).view();
                                if (TextUtils.isEmpty(contentEditText.getText().toString())) {
                                    presenter.saveAnnouncement(linkEditText.getText().toString(),
                                            linkEditText.getText().toString());
                                } else {
                                    presenter.saveAnnouncement(contentEditText.getText().toString(),
                                            linkEditText.getText().toString());
                                }
                            }
                        });
                break;
        }
    }

    @Override
    public void showReadOnlyMode() {
        // Hides the edit views and shows the read panel; setLink later decides whether its
        // indicator appears.
        super.editable(false);
        editable = false;
        viewFinder.id(IdRes.announcement_content_edit).gone();
        viewFinder.id(IdRes.announcement_edit_panel).gone();
        viewFinder.id(IdRes.announcement_read_panel).visible();
        viewFinder.id(IdRes.announcement_link_indicator).gone();

    }

    @Override
    public void setLink(final String link) {
        if(!isAdded()){
            return;
        }
        if (editable) {
            viewFinder.id(IdRes.announcement_link_edit).text(link);
        } else {
            // Without a link the read panel is made inert and the indicator hidden, undoing any
            // handler left from an earlier announcement.
            if (TextUtils.isEmpty(link)) {
                viewFinder.id(IdRes.announcement_read_panel).clicked(null);
                viewFinder.id(IdRes.announcement_link_indicator).gone();
            } else {
                // Tapping the panel hands the link to whatever app handles an ACTION_VIEW intent
                // for it.
                viewFinder.id(IdRes.announcement_read_panel).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        startActivity(intent);
                    }
                });
                viewFinder.id(IdRes.announcement_link_indicator).visible();
            }
        }
    }
}
