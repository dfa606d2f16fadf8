/*
 * Top bar of the live room: it forwards back, share, menu, dismiss and more clicks to a
 * TopBarPresenter and decides whether the announcement strip shows. init looks up the views once
 * and, depending on whether a presenter was set beforehand, either updates the back, logo and menu
 * icons or hides the whole controls row. updateAnnouncement compares the current announcement with
 * a value stored under the presenter's announcement key, so an announcement equal to that value
 * stays hidden. The announcement methods use views found in init, so they need init to have run.
 */
package com.baijiahulian.live.ui.topbar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.base.BaseFragment;
import com.baijiahulian.live.ui.utils.PrefUtils;
import com.baijiahulian.live.ui.utils.ViewUtils2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;

public class TopBarZFragment extends BaseFragment implements TopBarView {

    private TopBarPresenter presenter;
    private TextView titleView;
    private TextView subtitleView;
    private TextView countView;

    private View dismissView;
    private View announcementView;
    private TextView moreView;

    private LinearLayout controlsLayout;

    @Override
    public void setPresenter(TopBarPresenter presenter) {
        // Registers the presenter with the base fragment as well, while keeping this typed
        // reference for the click handlers.
        this.setBasePresenter(presenter);
        this.presenter = presenter;
    }


    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_top_bar_z;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Back, share and more call the presenter without a null check, so setPresenter must have
        // run before any of them is clicked.
        query.id(IdRes.top_bar_back).clicked(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                // Each handler passes the click to VdsAgent before acting on it.
                VdsAgent.onClick(this,view);
                presenter.onBackClick();
            }
        });

        query.id(IdRes.top_bar_share).clicked(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this,view);
                presenter.navigateToShare();
            }
        });
        titleView = rootView.findViewById(IdRes.top_bar_title);
        subtitleView = rootView.findViewById(IdRes.top_bar_subtitle);
        countView = rootView.findViewById(IdRes.top_bar_count);
        dismissView = rootView.findViewById(IdRes.top_bar_dismiss);
        announcementView = rootView.findViewById(IdRes.top_bar_announcement);
        moreView = rootView.findViewById(IdRes.top_bar_more);
        controlsLayout = rootView.findViewById(IdRes.top_bar_controls);
        countView = rootView.findViewById(IdRes.top_bar_count);

        rootView.findViewById(IdRes.top_bar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                // Menu and dismiss check the presenter first, so a click with none set does
                // nothing.
                if (presenter != null) {
                    presenter.onMenuClick();
                }
            }
        });

        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                if (presenter != null) {
                    presenter.onDismissClick();
                    // The strip is hidden at once instead of waiting for a later
                    // updateAnnouncement call.
                    announcementView.setVisibility(View.GONE);
                }

            }
        });


        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                presenter.onMoreClick();
            }
        });

        // With a presenter the top icons are updated; without one the controls row is taken out of
        // the layout with GONE.
        if (presenter != null){
            hideTopIcons();
        }else {
            controlsLayout.setVisibility(View.GONE);
        }
    }

    private void hideTopIcons() {
        // Each of these ids must refer to an ImageView in the layout, or the cast throws.
        ViewUtils2.updateIcon((ImageView) query.id(IdRes.top_bar_back).view());
        ViewUtils2.updateIcon((ImageView) query.id(IdRes.top_bar_logo).view());
        ViewUtils2.updateIcon((ImageView) query.id(IdRes.top_bar_menu).view());
    }

    @Override
    public void onShowChanged(boolean show) {

    }

    public void hideAnnouncement() {
        // Hides the strip directly, whatever value is stored.
        announcementView.setVisibility(View.GONE);
    }

    public void updateAnnouncement(IAnnouncementModel announcementModel) {
        // A missing model or empty content hides the strip and returns before the stored value is
        // read.
        if (announcementModel == null || TextUtils.isEmpty(announcementModel.getContent())) {
            announcementView.setVisibility(View.GONE);
            return;
        }
        // Content and link are joined with no separator, so content "ab" and link "cd" give
        // "abcd"; an empty link adds nothing.
        String boardContent = announcementModel.getContent();
        if (!TextUtils.isEmpty(announcementModel.getLink())) {
            boardContent += announcementModel.getLink();
        }
        // A stored value that differs, or a null one, shows the strip because equals returns
        // false; a stored value equal to this exact text hides it.
        if (!boardContent.equals(PrefUtils.getStoredValue(getContext(), presenter.getAnnouncementKey()))) {
            announcementView.setVisibility(View.VISIBLE);
        } else {
            announcementView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // query goes away with the view, so nothing may use it after this point.
        query = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the switch to shown reaches the presenter; becoming hidden is ignored.
        if (hidden)
            return;
        presenter.onFragmentShown();
    }

    @Override
    public void onResolutionChanged(LPConstants.LPResolutionType definition) {

    }
}
