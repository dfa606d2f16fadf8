package com.zenberix.playback.ui.component.oldchat;

import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.IPBMsgModel;

/**
 * The old chat drawer (entity type "1"): the presenter holds the messages of the room's chat view
 * model; the view lists them.
 */
public class OldChatContract {

    public interface Presenter {
        void load(ChatVM chatVM);

        void disConnect();

        int getCount();

        IPBMsgModel getMessage(int position);

        void destroy();
    }

    public interface View {
        void setPresenter(Presenter presenter);

        void notifyDataChanged();

        void notifyDataChanged(int position);
    }
}
