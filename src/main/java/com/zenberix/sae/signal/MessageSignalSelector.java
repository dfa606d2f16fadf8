/*
 * Filters message_send events into a chat list and a teacher-and-assistant list using the sender's
 * group, app group and type. doSelector reads from.group, from.app_group_id and from.type, each
 * with a fallback when it cannot be read, and stores messages for this selector's group, group 0
 * or no group. setTaOnly decides which list slice and sliceWithCount read. setGroupId changes the
 * filter only for messages processed after the call.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * msg
 */
public class MessageSignalSelector implements SignalSelector {

    private static final String LP_CHAT_SERVER_MESSAGE_SEND = "message_send";

    private List<Signal> mMessageSignals = new ArrayList<>();
    private List<Signal> mTeacherAndAssistantMessageSignals = new ArrayList<>();
    private boolean taOnly = false;

    /**
     * Parse results for the current message; every doSelector call overwrites them, and only that
     * call reads them.
     */
    private JsonObject from;
    private int type;
    private int msgGroupId;
    private int groupId;
    private String msgAppGroupId;
    private String appGroupId;
    public MessageSignalSelector(int groupId, String appGroupId) {
        this.groupId = groupId;
        this.appGroupId = appGroupId;
    }

    // 清理掉当前的 Selector 缓存的数据
    @Override
    public void clear() {
        mMessageSignals.clear();
        mTeacherAndAssistantMessageSignals.clear();
    }

    @Override
    public boolean doSelector(String event, int timestamp, JsonObject message) {
        switch (event) {
            case LP_CHAT_SERVER_MESSAGE_SEND:
                from = message.getAsJsonObject("from");
                if (from == null) {
                    return false;
                }
                try {
                    // A missing or non-numeric group becomes -1, which the filter below accepts
                    // just like group 0.
                    msgGroupId = from.get("group").getAsInt();
                } catch (Exception e) {
                    msgGroupId = -1;
                }
                try {
                    msgAppGroupId = from.get("app_group_id").getAsString();
                } catch (Exception e) {
                    // A missing app group id defaults to "0" for the type-0 comparison below.
                    msgAppGroupId = "0";
                }

                try {
                    type = message.getAsJsonObject("from").get("type").getAsInt();
                } catch (Exception e) {
                    // Type -1 matches neither the type-0 app group check nor the
                    // teacher-and-assistant types.
                    type = -1;
                    e.printStackTrace();
                }
                // Example: with groupId 3, messages from group 3, 0 or a missing group go on;
                // group 5 is not stored but the call still returns true.
                if (msgGroupId == groupId || msgGroupId == 0 || msgGroupId < 0 ) {
                    // Type 0 senders must also match appGroupId, otherwise the message is rejected
                    // with false.
                    if (type == 0 && !msgAppGroupId.equals(appGroupId)) {
                        return false;
                    }
                    Signal message1 = new Signal(message.toString(), timestamp, event);
                    // 带 key 的消息滤掉
                    if (message.get("key") != null){
                        return false;
                    }
                    mMessageSignals.add(message1);
                    // Types 1 and 2 also go into the teacher-and-assistant list, and the same
                    // Signal object sits in both lists.
                    if (type == 1 || type == 2) {
                        mTeacherAndAssistantMessageSignals.add(message1);
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Already cached messages keep the group they were filtered with.
     */
    public void setGroupId(int groupId, String appGroupId){
        this.groupId = groupId;
        this.appGroupId = appGroupId;
    }

    public void setTaOnly(boolean taOnly){
        this.taOnly = taOnly;
    }

    @Override
    public List<? extends Signal> slice(int from, int to) {
        List<Signal> signals;
        if (taOnly){
            signals = mTeacherAndAssistantMessageSignals;
        }else {
            signals = mMessageSignals;
        }
        int fromIndex = SignalUtil.searchSignal(signals, from, false);
        int toIndex = SignalUtil.searchSignal(signals, to, false);
        return SignalUtil.subList(signals, fromIndex, toIndex);
    }

    public List<? extends Signal> sliceWithCount(int to ,int count){
        List<Signal> signals;
        if (taOnly){
            signals = mTeacherAndAssistantMessageSignals;
        }else {
            signals = mMessageSignals;
        }
        int toIndex = SignalUtil.searchSignal(signals, to, false);
        // Takes the last count signals before toIndex: toIndex 10 and count 4 gives 6 to 10, while
        // toIndex 3 and count 4 gives 0 to 3.
        if (toIndex < count){
            return SignalUtil.subList(signals, 0, toIndex);
        }
        return SignalUtil.subList(signals, toIndex - count, toIndex);
    }


}
