/*
 * Keeps the list of non-teacher room members shown in the audio panel and pushes each change to
 * the view. subscribe fills the list from the speak queue and then listens on the main thread to
 * these sources: new, changed and closed media, user-out and active-user events, the online user
 * list, and brush auth info. Each handler edits members and reports the matching index or a full
 * refresh. Rows are matched by user id or by number. setRouter must run before subscribe, because
 * every stream and the audio player are reached through the activity, and unSubscribe disposes the
 * seven subscriptions.
 */
package com.baijiahulian.live.ui.mentoring.audiopanel;

import com.baijiahulian.live.ui.mentoring.MentoringActivity;
import com.baijiahulian.live.ui.utils.DisposableUtils;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AudioPanelPresenterImpl implements AudioPanelPresenter {

    AudioPanelView view;
    MentoringActivity activity;


    private Disposable newMediaSubscription;
    private Disposable mediaChangeSubscription;
    private Disposable mediaCloseSubscription;
    private Disposable activeUsersSubscription;
    private Disposable userOutSubscription;
    private Disposable brushAuthSubscription;
    private Disposable onlineUserSubscription;


    /**
     * Rows in display order. Adapter positions are indexes into this list, so each add or remove
     * is paired with a view notification at the same index.
     */
    private List<AudioPanelItem> members;

    /**
     * Last brush auth info received, used by refreshHandOrder and replaced whole on every update.
     */
    private LPResRoomBrushAuthInfo brushAuthInfo;

    public AudioPanelPresenterImpl(AudioPanelFragment view) {
        this.view = view;
        members = new ArrayList<>();
        brushAuthInfo = new LPResRoomBrushAuthInfo();
    }

    /**
     * Finds the first row whose user id or number matches the media's user, or else appends a new
     * empty row, then overwrites its identity, avatar and audio flag from the media. A new row
     * gets no insert notification here; refreshHandOrder ends in a full refresh. The hand flag is
     * recomputed there, and volume is not touched.
     */
    private AudioPanelItem upsertMember(IMediaModel m) {
        AudioPanelItem item = null;
        for (AudioPanelItem i : members) {
            if (m.getUser().getUserId().equals(i.userId) || m.getUser().getNumber().equals(i.number)) {
                item = i;
                break;
            }
        }
        if (item == null) {
            item = new AudioPanelItem();
            members.add(item);
        }

        item.name = m.getUser().getName();
        item.number = m.getUser().getNumber();
        item.avatarUrl = m.getUser().getAvatar();
        item.userId = m.getUser().getUserId();
        item.audioOn = m.isAudioOn();
        refreshHandOrder();
        return item;
    }

    /**
     * Rescans the current speak queue. Each non-teacher entry starts its audio if audio is on,
     * then either updates its rows or gets a new one.
     */
    private void refreshSpeakers() {
        List<IMediaModel> speakQueue = activity.getLiveRoom().getSpeakQueueVM().getSpeakQueueList();
        for (IMediaModel usermedia : speakQueue) {
            if (usermedia.getUser().getType() == LPConstants.LPUserType.Teacher) {
                continue;
            }

            playIfAudioOn(usermedia);
            boolean hasm = false;
            // There is no break, so every row matching by number or user id takes the new audio
            // flag.
            for (int i = 0; i < members.size(); i++) {
                if (usermedia.getUser().getNumber().equals(members.get(i).number) || usermedia.getUser().getUserId().equals(members.get(i).userId)) {
                    members.get(i).audioOn = usermedia.isAudioOn();
                    hasm = true;
                }
            }
            // An unmatched user gets a row at the end. Its index is read after the hand refresh,
            // which only changes flags and never reorders the list.
            if (!hasm) {
                AudioPanelItem newMember = new AudioPanelItem();
                newMember.name = usermedia.getUser().getName();
                newMember.avatarUrl = usermedia.getUser().getAvatar();
                newMember.userId = usermedia.getUser().getUserId();
                newMember.number = usermedia.getUser().getNumber();
                newMember.audioOn = usermedia.isAudioOn();
                members.add(newMember);
                refreshHandOrder();
                view.onItemInserted(members.indexOf(newMember));
            }
        }
    }

    /**
     * Both callbacks report the row upsertMember returned; indexOf finds it because that same
     * object is in the list.
     */
    private void onMemberUpdated(AudioPanelItem item) throws Exception {
        view.onItemChanged(members.indexOf(item));
    }

    private void onMemberChanged(AudioPanelItem item) throws Exception {
        view.onItemChanged(members.indexOf(item));
    }

    /**
     * Copies the closed media's audio flag onto the first matching row. A user with no row is
     * ignored, and nothing is notified.
     */
    private void onMediaClosed(IMediaModel usermedia) throws Exception {
        AudioPanelItem item = null;
        for (int i = 0; i < members.size(); i++) {
            if (usermedia.getUser().getUserId().equals(members.get(i).userId) || usermedia.getUser().getNumber().equals(members.get(i).number)) {
                item = members.get(i);
                members.get(i).audioOn = usermedia.isAudioOn();
                break;
            }
        }
        if (item == null)
            return;
        view.onItemChanged(members.indexOf(item));
    }

    /**
     * Removes the first row with this user id, matching by id only. The index is read before
     * members.remove, since afterwards indexOf would return -1.
     */
    private void onUserOut(String userId) throws Exception {
        AudioPanelItem remove = null;
        for (AudioPanelItem b : members) {
            if (b.userId.equals(userId)) {
                remove = b;
                break;
            }
        }
        if (remove != null) {
            view.onItemRemoved(members.indexOf(remove));
            members.remove(remove);
        }
    }

    /**
     * The list passed in is not read. Instead the speak queue is rescanned, and brush auth info is
     * requested for this room and the current user.
     */
    private void onActiveUsers(List<?> usermedias) throws Exception {
        refreshSpeakers();
        if (activity != null && activity.getLiveRoom() != null)
            activity.getLiveRoom().getRoomServer().requestBrushAuthInfo(String.valueOf(activity.getLiveRoom().getRoomId()),
                    activity.getLiveRoom().getCurrentUser().getUserId()
            );
    }

    // Flags the members whose user id appears in the brush auth order.
    private void refreshHandOrder() {
        for (int i = 0; i < members.size(); i++) {
            members.get(i).handRaised = false;
        }
        // With no order, all flags stay false and the list is redrawn so no hand icon remains.
        if (brushAuthInfo.order == null) {
            view.notifyDataSetChanged();
            return;
        }
        // Example: order [u3, u7] with rows u1, u3 and u7 flags the last two. Ids in the order
        // with no row are skipped, and duplicate rows for one id are all flagged.
        for (int i = 0; i < brushAuthInfo.order.size(); i++) {
            for (int j = 0; j < members.size(); j++) {
                if (members.get(j).userId.equals(brushAuthInfo.order.get(i))) {
                    members.get(j).handRaised = true;
                }
            }
        }
        view.notifyDataSetChanged();
    }

    private void playIfAudioOn(IMediaModel usermedia) {
        if (usermedia.isAudioOn()) {
            activity.getLiveRoom().getPlayer().playAudio(usermedia.getUser().getUserId());
        }
    }

    /**
     * Returns the first matching row's name, or the id itself when no row matches, so a caller
     * falls back to the raw id.
     */
    public String getNameByUserId(String userId) {
        if (members == null) {
            return userId;
        }
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).userId.equals(userId)) {
                return members.get(i).name;
            }
        }
        return userId;
    }

    @Override
    public AudioPanelItem getItem(int index) {
        // There is no bounds check, so an index outside 0 to getCount()-1 throws from the list.
        return members.get(index);
    }

    @Override
    public void destroy() {
        // Only drops the view; the subscriptions stay live until unSubscribe.
        view = null;
    }

    @Override
    public Flowable<Integer> observeVolume(String userId) {
        // Delegates to the room player; the adapter moves the values to the main thread itself.
        return activity.getLiveRoom().getPlayer().getObservableOfVolumeChange(userId);
    }

    @Override
    public void setRouter(BaseRouter router) {
        // The router is cast to MentoringActivity, so any other router type throws
        // ClassCastException here.
        activity = (MentoringActivity) router;
    }

    @Override
    public void subscribe() {

        // Speakers already queued are loaded once before the streams start, so rows exist for
        // media that arrived earlier.
        refreshSpeakers();
        final AudioPanelPresenterImpl impl = this;
        // Teacher media is dropped, as in refreshSpeakers. Each new media is then upserted on the
        // main thread and its row is redrawn by index.
        newMediaSubscription = activity.getLiveRoom()
                .getSpeakQueueVM()
                .getObservableOfMediaNew()
                .filter(usermedia -> usermedia.getUser().getType() != LPConstants.LPUserType.Teacher)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(usermedia -> {
                    // Playback starts for audio-on media before its row is upserted.
                    impl.playIfAudioOn(usermedia);
                })
                .map(usermedia -> {
                    return impl.upsertMember(usermedia);
                }).subscribe(item -> {
                    onMemberUpdated(item);

                });

        // Changed media takes the same path as new media.
        mediaChangeSubscription = activity.getLiveRoom()
                .getSpeakQueueVM()
                .getObservableOfMediaChange()
                .filter(usermedia -> usermedia.getUser().getType() != LPConstants.LPUserType.Teacher)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(usermedia -> {
                    impl.playIfAudioOn(usermedia);
                })
                .map(usermedia -> {
                    return impl.upsertMember(usermedia);
                }).subscribe(item -> {
                    onMemberChanged(item);

                });

        // Closed media only updates an existing row's audio flag; it never adds or removes rows.
        mediaCloseSubscription = activity.getLiveRoom()
                .getSpeakQueueVM()
                .getObservableOfMediaClose()
                .filter(usermedia -> usermedia.getUser().getType() != LPConstants.LPUserType.Teacher)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(usermedia -> {
                    onMediaClosed(usermedia);

                });

        // User-out events carry a user id, and that user's row is removed.
        userOutSubscription = activity.getLiveRoom().getObservableOfUserOut()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userId -> onUserOut(userId));

        activeUsersSubscription = activity.getLiveRoom().getSpeakQueueVM().getObservableOfActiveUsers()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onActiveUsers(list));

        // Adds a row for each online non-teacher user other than the current user, and drops rows
        // this list added once their user is gone.
        onlineUserSubscription = activity.getLiveRoom().getOnlineUserVM().getObservableOfOnlineUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<List<IUserModel>>() {
                    @Override
                    public void call(List<IUserModel> iUserModels) {
                        // The room's whole list as it stands: the stream drops all but the last
                        // list of each second, which may be the empty fallback.
                        iUserModels = new ArrayList<>();
                        for (int i = 0; i < activity.getLiveRoom().getOnlineUserVM().getUserCount(); i++)
                            iUserModels.add(activity.getLiveRoom().getOnlineUserVM().getUser(i));
                        if (iUserModels != null && iUserModels.size() > 0) {
                            // A row this list added (it has no number) goes once the room's list
                            // no longer holds its user: the list takes a leave in a second late, so
                            // a list read in between brings back a user who has already left.
                            Set<String> listed = new HashSet<>();
                            for (IUserModel user : iUserModels) listed.add(user.getUserId());
                            // Walks backwards so that removing index j does not shift the rows
                            // still to be checked.
                            for (int j = members.size() - 1; j >= 0; j--) {
                                if (members.get(j).number == null && !listed.contains(members.get(j).userId)) {
                                    view.onItemRemoved(j);
                                    members.remove(j);
                                }
                            }
                            for (int i = 0; i < iUserModels.size(); i++) {
                                if (iUserModels.get(i).getType() == LPConstants.LPUserType.Teacher) {
                                    continue;
                                }
                                // Skip the current user when the room is available
                                if (activity != null && activity.getLiveRoom() != null
                                        && (iUserModels.get(i).getNumber().equals(activity.getLiveRoom().getCurrentUser().getNumber())
                                        || iUserModels.get(i).getUserId().equals(activity.getLiveRoom().getCurrentUser().getUserId()))) {
                                    continue;
                                }

                                // Matched by number or user id: rows from media carry a number,
                                // while rows from this list have only a user id.
                                boolean hasM = false;
                                for (int j = 0; j < members.size(); j++) {
                                    if (iUserModels.get(i).getNumber().equals(members.get(j).number)
                                            || iUserModels.get(i).getUserId().equals(members.get(j).userId)) {
                                        hasM = true;
                                    }
                                }
                                if (!hasM) {
                                    // Only name, avatar and id are set. The missing number is how
                                    // the pruning above recognizes rows from this list, and the
                                    // audio flag keeps its default of false.
                                    AudioPanelItem newMember = new AudioPanelItem();
                                    newMember.name = iUserModels.get(i).getName();
                                    newMember.avatarUrl = iUserModels.get(i).getAvatar();
                                    newMember.userId = iUserModels.get(i).getUserId();
                                    members.add(newMember);
                                    refreshHandOrder();
                                    view.onItemInserted(members.indexOf(newMember));
                                }
                            }
                            // The count is every row in the list, speakers and online users alike,
                            // and is updated only when the room list is not empty.
                            view.showSpeakingCount(members.size());
                        }
                    }
                });
        // The room's first page came before this panel was there: ask for it again.
        activity.getLiveRoom().getOnlineUserVM().loadMoreUser();

        // Brush auth updates and draw-board events share one type and one handler. Each replaces
        // brushAuthInfo whole and recomputes every hand flag.
        brushAuthSubscription = activity.getLiveRoom()
                .getObservableOfBrushAuthInfo()
                .mergeWith(activity.getLiveRoom().getObservableOfDrawBoard())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomBrushAuthInfo>() {
                    @Override
                    public void call(LPResRoomBrushAuthInfo lpResRoomBrushAuthInfo) {
                        brushAuthInfo = lpResRoomBrushAuthInfo;
                        refreshHandOrder();
                    }
                });
    }

    @Override
    public void unSubscribe() {
        // Each of the seven streams is disposed; the view reference is left for destroy to clear.
        DisposableUtils.dispose(newMediaSubscription);
        DisposableUtils.dispose(mediaChangeSubscription);
        DisposableUtils.dispose(mediaCloseSubscription);
        DisposableUtils.dispose(activeUsersSubscription);
        DisposableUtils.dispose(userOutSubscription);
        DisposableUtils.dispose(brushAuthSubscription);
        DisposableUtils.dispose(onlineUserSubscription);
    }

    @Override
    public int getCount() {
        return members.size();
    }
}
