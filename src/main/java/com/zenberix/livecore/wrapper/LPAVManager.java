/*
 * Contract of the media manager. It is set up through init with the local id and media server
 * info, and exposes its player, its recorder and the underlying LivePlayer; destroy releases it.
 */
package com.zenberix.livecore.wrapper;

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.zenberix.livecore.wrapper.listener.LPAVListener;
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel;

public interface LPAVManager {

    void setLPPlayerListener(LPAVListener listener);

    LivePlayer getLivePlayer();

    LPPlayer getPlayer();

    LPRecorder getRecorder();

    void init(int localId, LPMediaServerInfoModel mediaServer);

    void destroy();
}
