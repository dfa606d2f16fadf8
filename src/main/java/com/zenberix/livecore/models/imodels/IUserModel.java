/*
 * A room user: ids, type, names, avatar and end type. Because it extends Serializable, its
 * implementations can go through Java serialization.
 */
package com.zenberix.livecore.models.imodels;

import com.zenberix.livecore.context.LPConstants;

public interface IUserModel extends java.io.Serializable {

    String getUserId();

    String getNumber();

    LPConstants.LPUserType getType();

    String getName();

    String getAvatar();

    LPConstants.LPEndType getEndType();

    String getActualName();
}
