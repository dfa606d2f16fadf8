/*
 * Class-end room message; it adds no fields to the base room model.
 */
package com.zenberix.livecore.models.roomresponse;

public class LPResRoomClassEndModel extends LPResRoomModel {
}
