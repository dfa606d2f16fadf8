package com.zenberix.pbvm;

import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.ppt.LPPPTView;
import com.zenberix.pbvm.ppt.vm.DocListVM;
import com.zenberix.pbvm.ppt.vm.PPTVM;
import com.zenberix.pbvm.ppt.vm.ShapeVM;
import com.zenberix.pbvm.room.IRoomServer;
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer;
import java.util.Map;

/**
 * A playback room: the video player bound to it, and the view models fed by its recorded signal
 * (chat, documents, PPT pages and shapes). Built by PBRoomImpl.createPBRoom.
 */
public interface PBRoom {
    void bindVideoPlayer(ZenbeRixVideoPlayer videoPlayer);

    void enterRoom();

    DocListVM getDocListVM();

    ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener listener);

    ChatVM getChatVM();

    boolean isOffline();

    IRoomServer getPBRoomServer();

    void quitRoom();

    void memoryHelperUpdateImmediately();

    PPTVM newPPTVM(LPPPTView appLPPTView);

    void reset(IVideoInfoParams request);

    ZenbeRixVideoPlayer getZenbeRixVideoPlayer();

    void setTaOnly(boolean onlyShowTeacherAndAssistant);

    Map<String, String> tryLocalPPTFile();
}
