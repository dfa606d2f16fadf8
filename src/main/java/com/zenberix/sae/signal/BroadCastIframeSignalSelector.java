/*
 * Caches broadcast_receive messages whose key is one of three iframe operation keys and whose
 * value.operation is "update", wrapping each as a Signal with its timestamp. doSelector appends
 * matches to one list in call order. slice and getIframeCloseSignals both read that list through
 * the indices SignalUtil.searchSignal gives for the two timestamps. clear empties the list, while
 * the key list stays as the constructor built it.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BroadCastIframeSignalSelector implements SignalSelector {

    private List<Signal> iframeOperationCloseSignals = new ArrayList<>();

    private static final String LP_BROAD_CAST_RECIVE = "broadcast_receive";

    private static final String IFRAME_OPERATION_CLOSE = "update";
    private static final String IFRAME_TYPE_PRE_CLASS_QUIZ = "iframe_operation_preClassQuiz";
    private static final String IFRAME_TYPE_SURVEY = "iframe_operation_survey";
    private static final String IFRAME_TYPE_SELECT_CARD = "iframe_operation_selectionCard";

    /**
     * Keys accepted in a broadcast message; the constructor fills it once and the rest of the
     * class only reads it.
     */
    private List<String> iframeOperationKeyList;

    public BroadCastIframeSignalSelector() {
        iframeOperationKeyList = new ArrayList<>();
        if (iframeOperationKeyList == null) {
            iframeOperationKeyList = new ArrayList<>();
        }
        iframeOperationKeyList.add(IFRAME_TYPE_PRE_CLASS_QUIZ);
        iframeOperationKeyList.add(IFRAME_TYPE_SURVEY);
        iframeOperationKeyList.add(IFRAME_TYPE_SELECT_CARD);
    }

    @Override
    public void clear() {
        iframeOperationCloseSignals.clear();
    }

    @Override
    public boolean doSelector(String event, int timestamp, JsonObject message) {
        switch (event) {
            case LP_BROAD_CAST_RECIVE:
                // A message without a key falls through to the final return false.
                if (message.get("key") != null && iframeOperationKeyList != null) {
                    String key = message.get("key").getAsString();
                    for (int i = 0; i < iframeOperationKeyList.size(); i++) {
                        if (iframeOperationKeyList.get(i).equals(key)) {
                            // A message with no value gets an empty operation, which fails the
                            // update check below; when a value is present, value.operation must
                            // exist and be a string.
                            String operation = message.get("value") == null ? "" : message.get("value").getAsJsonObject().get("operation").getAsString();
                            // 只记录 update 操作
                            if (IFRAME_OPERATION_CLOSE.equals(operation)) {
                                Signal broadCastBeanSignal = new Signal(message.toString(), timestamp, event);
                                iframeOperationCloseSignals.add(broadCastBeanSignal);
                                // Returns on the first matching key, so one message is stored at
                                // most once.
                                return true;
                            }
                        }
                    }
                }
                break;
        }
        // Other events, unknown keys and non-update operations are all reported as not handled.
        return false;
    }

    // 获取某一时间段内结束信号
    public List<? extends Signal> getIframeCloseSignals(int from, int to) {
        // Same index lookup as slice; both return SignalUtil.subList of the cached list between
        // the indices found for from and to.
        int fromIndex = SignalUtil.searchSignal(iframeOperationCloseSignals, from, false);
        int toIndex = SignalUtil.searchSignal(iframeOperationCloseSignals, to, false);
        return SignalUtil.subList(iframeOperationCloseSignals, fromIndex, toIndex);
    }

    @Override
    public List<? extends Signal> slice(final int from, final int to) {
        int fromIndex = SignalUtil.searchSignal(iframeOperationCloseSignals, from, false);
        int toIndex = SignalUtil.searchSignal(iframeOperationCloseSignals, to, false);
        return SignalUtil.subList(iframeOperationCloseSignals, fromIndex, toIndex);
    }


}
