/*
 * Reports the end type involved in a login conflict, as an LPEndType.
 */
package com.zenberix.livecore.models.imodels;

import com.zenberix.livecore.context.LPConstants;

public interface ILoginConflictModel {

    LPConstants.LPEndType getConflictEndType();
}
