/*
 * A user-joined message that exposes the user who came in.
 */
package com.zenberix.livecore.models.imodels;

public interface IUserInModel {

    IUserModel getUser();
}
