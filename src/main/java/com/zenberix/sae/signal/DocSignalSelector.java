/*
 * Tracks document state for playback from three kinds of events: doc_add messages, page_change
 * messages, and a wb message that yields a whiteboard entry. doSelector parses each event into
 * DocSignal fields and appends it. A wb event fills the whiteboard template with the first page's
 * width, height and url, keeps the result as a doc_add signal at timestamp -1, and appends a
 * page_change to doc "0", page 0, also at -1. getAllDocs and slice return the whiteboard plus the
 * cached doc_add signals up to a time. slice and getCurrentDoc add the page_change that
 * searchNearBySignal picks for that time.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 文档
 */
public class DocSignalSelector implements SignalSelector {

    private static final String LP_ROOM_SERVER_WHITE_BOARD = "wb";
    private static final String LP_ROOM_SERVER_DOC_ADD_RES = "doc_add";
    private static final String LP_ROOM_SERVER_DOC_DEL_RES = "doc_del";

    private static final String LP_ROOM_SERVER_PAGE_CHANGE_RES = "page_change";

    /**
     * Only the latest wb event is kept here; a later wb message replaces it.
     */
    private Signal whiteBoardSignal;
    // 缓存所有的文档add信号
    private List<DocSignal> docAddSignals = new ArrayList<>();
    // 缓存所有的文档del信号
    private List<DocSignal> docDelSignals = new ArrayList<>();
    // 缓存所有已经发生的文档的翻页动作
    private List<DocSignal> pageChangeSignals = new ArrayList<>();

    /**
     * True until the first slice call, which lists docs starting from -1 instead of from.
     */
    private boolean isFirstSlice = true;

    // 白板信号数据
    private final String DOC_WHITE_BOARD = "{\n " +
            " \"agent_id\": 0,\n " +
            " \"agent_policy\": 3,\n  " +
            "\"doc\": {\n    " +
            "\"ext\": \".jpg\",\n   " +
            " \"id\": \"0\",\n  " +
            "  \"name\": \"whiteboard\",\n " +
            "   \"page_info\": {\n     " +
            " \"height\": {board_url_height},\n    " +
            "  \"is_doc\": false,\n  " +
            "    \"total_pages\": 0,\n  " +
            "    \"url\": \"{real_board_url}\",\n " +
            "     \"url_prefix\": \"{real_board_url}\",\n " +
            "     \"width\": {board_url_width}\n   " +
            " }\n  },\n  \"message_type\": \"doc_add\",\n  " +
            "\"offset_timestamp\": -1,\n  \"timestamp\": 0\n}";

    /**
     * Fixed page_change JSON for the whiteboard, with doc_id "0" and page 0 matching the id "0" in
     * DOC_WHITE_BOARD; it has no placeholders and is used as is.
     */
    private final String DOC_PAGE_CHANTE_WHITE_BOARD = "{\n " +
            " \"agent_id\": 0,\n  " +
            "\"agent_policy\": 3,\n  " +
            "\"doc_id\": \"0\",\n  " +
            "\"message_type\": \"page_change\",\n " +
            " \"offset_timestamp\": -1,\n  " +
            "\"page\": 0,\n  " +
            "\"timestamp\": 0,\n  " +
            "\"user_id\": \"0\"\n}";

    // 清理掉当前的 Selector 缓存的数据
    @Override
    public void clear() {
        // Empties the three lists but leaves whiteBoardSignal and isFirstSlice unchanged, so a
        // later slice with negative from still adds the previous whiteboard and starts docs at
        // from.
        docAddSignals.clear();
        docDelSignals.clear();
        pageChangeSignals.clear();
    }

    @Override
    public boolean doSelector(String event, int timestamp, JsonObject message) {
        switch (event) {
            case LP_ROOM_SERVER_DOC_ADD_RES:
                // A doc_add without a doc object is not cached; one that has it must carry doc.id
                // for the getter below.
                if (!message.has("doc")) {
                    return false;
                }
                DocSignal signal = new DocSignal(message.toString(), timestamp, event);
                JsonObject doc = message.get("doc").getAsJsonObject();
                signal.setDocId(doc.get("id").getAsString());
                docAddSignals.add(signal);
                return true;

            // doc_del events are recognised but not cached, so docDelSignals only ever gets
            // cleared.
            case LP_ROOM_SERVER_DOC_DEL_RES:
                return false;

            case LP_ROOM_SERVER_PAGE_CHANGE_RES:
                DocSignal pageChangeSignal = new DocSignal(message.toString(), timestamp, event);
                // page_change messages must carry doc_id and page; no has() check guards these
                // reads.
                pageChangeSignal.setDocId(message.get("doc_id").getAsString());
                pageChangeSignal.setPage(message.get("page").getAsInt());
                pageChangeSignals.add(pageChangeSignal);
                return true;

            case LP_ROOM_SERVER_WHITE_BOARD:
                // 白板信号
                // 更新默认白板信息，获取真实ppt url
                JsonObject currentPage = message.get("doc").getAsJsonObject().get("page_list").getAsJsonArray().get(0).getAsJsonObject();
                // Board size and url come from the first entry of doc.page_list, so that array
                // must hold at least one page object with width, height and url.
                int realBoardUrlWidth = currentPage.get("width").getAsInt();
                int realBoardUrlHeight = currentPage.get("height").getAsInt();
                String realBoardUrl = currentPage.get("url").getAsString();
                // Each placeholder is swapped by plain text replace, and {real_board_url} appears
                // twice (url and url_prefix), both replaced; for example, a width of 1024 turns
                // {board_url_width} into 1024.
                String whiteBoard = DOC_WHITE_BOARD
                        .replace("{board_url_height}", String.valueOf(realBoardUrlHeight))
                        .replace("{board_url_width}", String.valueOf(realBoardUrlWidth))
                        .replace("{real_board_url}", realBoardUrl);
                // 模拟推入白板信号，timestamp是-1
                whiteBoardSignal = new Signal(whiteBoard, -1, LP_ROOM_SERVER_DOC_ADD_RES);
                // 模拟推入白板page_change信号，timestamp是-1
                String pageTange = DOC_PAGE_CHANTE_WHITE_BOARD;
                // Every wb event appends another page_change entry at -1, so repeated wb messages
                // leave several such entries in pageChangeSignals.
                DocSignal pageChangeSinalBean = new DocSignal(pageTange, -1, LP_ROOM_SERVER_PAGE_CHANGE_RES);
                pageChangeSinalBean.setDocId("0");
                pageChangeSinalBean.setPage(0);
                pageChangeSignals.add(pageChangeSinalBean);
                return true;

        }
        return false;
    }

    // 获取当前时刻的所有文档
    public List<? extends Signal> getAllDocs(int to) {
        // Whiteboard first, then the doc_add signals between the searches for -1 and to, so the
        // result covers everything up to to.
        List<Signal> allDocSignals = new LinkedList<>();
        if (whiteBoardSignal != null) {
            allDocSignals.add(whiteBoardSignal);
        }
        int fromIndex = SignalUtil.searchSignal(docAddSignals, -1, false);
        int toIndex = SignalUtil.searchSignal(docAddSignals, to, false);
        allDocSignals.addAll(SignalUtil.subList(docAddSignals, fromIndex, toIndex));
        return allDocSignals;
    }

    // 获取最后一个pageChangeSignal，即当前的最新页面的doc
    public Signal getCurrentDoc(int to) {
        // searchNearBySignal picks the page_change index for to; an index not below the list size
        // means there is none, and null is returned.
        int pageChangeIndex = SignalUtil.searchNearBySignal(pageChangeSignals, to);
        if (pageChangeSignals.size() > pageChangeIndex) {
            return pageChangeSignals.get(pageChangeIndex);
        }
        return null;
    }

    @Override
    public List<? extends Signal> slice(int from, int to) {
        // The whiteboard is added only when from is negative, ahead of any doc_add signals.
        List<Signal> allDocSignals = new LinkedList<>();
        // 时间戳小于0时，把白板加上，这样确保第一次的页面是白板
        if (from < 0 && whiteBoardSignal != null) {
            allDocSignals.add(whiteBoardSignal);
        }
        // On the first call the doc range starts at -1 whatever from is; every later call starts
        // at from.
        int fromIndex = isFirstSlice ? SignalUtil.searchSignal(docAddSignals, -1, false) : SignalUtil.searchSignal(docAddSignals, from, false);
        isFirstSlice = false;
        int toIndex = SignalUtil.searchSignal(docAddSignals, to, false);
        // 拿到截至 to 时间戳之间发生的课件
        allDocSignals.addAll(SignalUtil.subList(docAddSignals, fromIndex, toIndex));
        // 翻页信号只添加距 to 最近的一帧
        int pageChageNearByIndex = SignalUtil.searchNearBySignal(pageChangeSignals, to);
        // Only one page_change, the one searchNearBySignal picks for to, is appended after the
        // docs; an index equal to or past the size adds nothing.
        if (pageChangeSignals.size() > pageChageNearByIndex) {
            allDocSignals.add(pageChangeSignals.get(pageChageNearByIndex));
        }
        return allDocSignals;
    }

}
