/*
 * Declares reads of online users by position or id, user and studying counts, a Flowable of list
 * updates and a loadMoreUser request.
 */
package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.models.imodels.IUserModel;

import io.reactivex.Flowable;

import java.util.List;

public interface OnlineUserVM {
    void loadMoreUser();

    int getUserCount();

    IUserModel getUser(int position);

    IUserModel getUserById(String stundetNumber);

    Flowable<List<IUserModel>> getObservableOfOnlineUser();

    void destroy();

    int getStudyingCount();
}
