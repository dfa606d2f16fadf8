/*
 * Read-only view of a room user: id, avatar, name, number, role and client end type.
 */
package com.zenberix.pbvm.models;

import com.zenberix.pbvm.LPConstants;

public interface IUserModel {
    String getUserId();

    String getAvatar();

    LPConstants.LPUserType getType();

    String getName();

    String getNumber();

    LPConstants.LPEndType getEndType();
}
