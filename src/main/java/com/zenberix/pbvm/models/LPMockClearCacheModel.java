package com.zenberix.pbvm.models;

/**
 * Tells the room's view models to drop what they show (mock_clear_cache): the replay jumped.
 */
public class LPMockClearCacheModel extends LPResRoomModel {
}
