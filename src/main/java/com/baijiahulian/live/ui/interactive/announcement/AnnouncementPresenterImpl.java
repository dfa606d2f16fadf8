/*
 * Keeps the room's announcement in step with an AnnouncementView and grades edits for the save
 * action. subscribe records each announcement received as the baseline, pushes it to the view and
 * picks edit or read-only mode. validateLink compares edits with that baseline and checks the
 * link's shape, and saveAnnouncement sends changes back to the room. setInteractiveView must be
 * called before subscribe, and destroy disposes the listener.
 */
package com.baijiahulian.live.ui.interactive.announcement;

import android.text.TextUtils;

import com.baijiahulian.live.ui.interactive.InteractiveRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnnouncementPresenterImpl implements AnnouncementPresenter {

    private AnnouncementView view;
    private InteractiveRouter interactiveView;
    private Pattern urlPattern;
    /**
     * Last content and link received from the room; this is the baseline validateLink compares
     * against.
     */
    private String content;
    private String link;
    private io.reactivex.disposables.Disposable subscription;

    public AnnouncementPresenterImpl(AnnouncementView view) {
        this.view = view;
        urlPattern = Pattern.compile(
                "(http|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");
    }

    public void setInteractiveView(InteractiveRouter interactiveView) {
        this.interactiveView = interactiveView;
    }

    @Override
    public void validateLink(String content, String link) {
        // Compared before any scheme is added, so an edit equal to the received values gives state
        // 0.
        if (TextUtils.equals(content, this.content) && this.link.equals(link)) {
            view.setActionState(0);
        } else {
            if (TextUtils.isEmpty(link)) {
                view.setActionState(2);
            } else {
                if (!link.startsWith("http://") && !link.startsWith("https://")) {
                    link = "http://" + link;
                }
                Matcher matcher = urlPattern.matcher(link);
                if (matcher.find()) {
                    view.setActionState(2);
                } else {
                    view.setActionState(1);
                }
            }
        }
    }

    @Override
    public void subscribe() {

        subscription = interactiveView.getLiveRoom()
                .getObservableOfAnnouncementChange()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<IAnnouncementModel>() {
                    @Override
                    public void call(IAnnouncementModel model) {
                        content = model.getContent();
                        link = model.getLink();
                        view.setContent(content);
                        view.setLink(link);
                        // Setting the fields already fires the view's text listeners with
                        // half-updated values; this call, made with both values in place, settles
                        // the state at 0 because they equal the new baseline.
                        validateLink(content, link);
                    }
                });
        if (interactiveView.getLiveRoom().getCurrentUser().type != LPConstants.LPUserType.Student) {
            view.showEditMode();
        } else {
            view.showReadOnlyMode();
        }
        // Requested after subscribing, so a reply arriving through the change observable finds the
        // listener already in place.
        interactiveView.getLiveRoom().requestAnnouncement();
    }

    @Override
    public void destroy() {
        LPRxUtils.dispose(subscription);
    }

    @Override
    public void saveAnnouncement(String content, String link) {
        if (!link.startsWith("http://") && !link.startsWith("https://") && !TextUtils.isEmpty(link)) {
            link = "http://" + link;
        }
        interactiveView.getLiveRoom().changeRoomAnnouncement(content, link);
    }
}
