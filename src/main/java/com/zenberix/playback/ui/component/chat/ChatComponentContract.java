package com.zenberix.playback.ui.component.chat;

import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;

/**
 * The chat replay: the presenter holds the messages of the room's chat view model (all, or the
 * teacher's and assistants' only); the view lists them.
 */
public class ChatComponentContract {

    public interface Presenter {
        void load(ChatVM chatVM);

        void disConnect();

        int getCount();

        IPBMsgModel getMessage(int position);

        boolean getIsSeeTeacher();

        void showOnlyTeacherMsg(boolean teacher);

        void setScrolling(boolean scrolling);

        void destroy();
    }

    public interface View {
        void setPresenter(Presenter presenter);

        void clearChat();

        void notifyDataChanged();

        void notifyItemInserted(int index);

        void setQuickStats(PBQuickStatsUpdateModel model);
    }
}
