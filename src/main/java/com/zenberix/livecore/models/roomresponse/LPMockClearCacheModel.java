/*
 * A room message type that adds no fields to the base room message.
 */
package com.zenberix.livecore.models.roomresponse;

public class LPMockClearCacheModel extends LPResRoomModel {
}
