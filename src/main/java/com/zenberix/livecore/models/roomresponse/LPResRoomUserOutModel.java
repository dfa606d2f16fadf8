/*
 * User-left room message; it adds no fields to the base room model.
 */
package com.zenberix.livecore.models.roomresponse;

public class LPResRoomUserOutModel extends LPResRoomModel {
}
