package com.zenberix.livecore.models.roomresponse;

/**
 * Class-start room message; it adds no fields to the base room model.
 */
public class LPResRoomClassStartModel extends LPResRoomModel {
}
