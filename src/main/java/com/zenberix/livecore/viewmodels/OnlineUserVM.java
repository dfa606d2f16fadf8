package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.models.imodels.IUserModel;

import g.c.d_2;

import java.util.List;

public interface OnlineUserVM {
    void loadMoreUser();

    int getUserCount();

    IUserModel getUser(int position);

    /**
     * Looks up by the String passed as stundetNumber, not by list position.
     */
    IUserModel getUserById(String stundetNumber);

    d_2<List<IUserModel>> getObservableOfOnlineUser();

    void destroy();

    int getStudyingCount();
}
