package com.zenberix.playback.playback;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.playback.model.PBSession;

import java.util.List;

/**
 * The playback list behind PlaybackView: which video plays, previous / next / chosen one, and the
 * sessions (pre-, in-, post-class) of the current one.
 */
public class PlayBackViewContract {

    public interface Presenter {
        void initVideoInfoParams(List<IVideoInfoParams> params);

        /**
         * Replaces the list's entries, keeping the current video.
         */
        void notifyData(List<IVideoInfoParams> infos);

        void startLoad();

        IVideoInfoParams getCurrentParams();

        IVideoInfoParams getDefParams();

        String getEntityNumber();

        boolean isHavePre();

        boolean isHaveNext();

        void doPlayNext();

        void doPlayPrevious();

        void doPlaySelect(String entityNumber);

        void doPlayGTSelect(String entityNumber, String sessionId);

        void doPlaySession(String sessionId);

        String getNextSession();

        List<PBSession> getSessions();

        void destroy();
    }

    public interface View {
        void setPresenter(Presenter presenter);
    }
}
