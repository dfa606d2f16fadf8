/*
 * Bundles a list of whisper messages with a list of unread integers.
 */
package com.zenberix.livecore.models;

import java.util.List;

public class LPWhisperMessageModelList {
    public List<LPWhisperMessageModel> lpWhisperMessageLists;
    public List<Integer> unread;
}
