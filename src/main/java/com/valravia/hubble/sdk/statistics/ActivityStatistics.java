/*
 * Turns page lifecycle calls into PAGE events queued through HubbleStatisticsSDK.addMessage.
 * onCreate or onNewIntent registers a page under "name@hash". onResume and onPause do nothing for
 * a key that is not registered, so registration must come first, and onDestroy forgets the page.
 * The static lastPage carries the shown name of the last resumed page into the next show event as
 * refer_page.
 */
package com.valravia.hubble.sdk.statistics;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.model.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Page statistics: each page (class name + instance hash) is followed from create to destroy; a
 * PAGE event is queued when it is shown (resume) and when it leaves (pause, with the time shown).
 */
public class ActivityStatistics {
    /**
     * Keyed by name@hash, so two instances of one class are tracked apart.
     */
    private static final Map<String, Page> PAGES = new ConcurrentHashMap<>();
    /**
     * When set, onStop also sends the leave event; otherwise only onPause sends it.
     */
    private static boolean multipleActivity;
    private static String lastPage = "";

    private static class Page {
        String name;
        String alias;
        boolean startPage;
        /**
         * 0 means not shown, which lets onPause send one leave per resume.
         */
        long resumeTime;
    }

    public static void setMultipleActivity(boolean multiple) {
        multipleActivity = multiple;
    }

    public static void onCreate(String name, String hash, String alias, boolean isStartPage) {
        Page page = new Page();
        page.name = name;
        page.alias = alias;
        page.startPage = isStartPage;
        PAGES.put(name + "@" + hash, page);
    }

    public static void onNewIntent(String name, String hash, String alias, boolean isStartPage) {
        Page page = PAGES.get(name + "@" + hash);
        if (page == null) {
            // An intent for a page that is not registered registers it as new.
            onCreate(name, hash, alias, isStartPage);
        } else {
            page.alias = alias;
            page.startPage = isStartPage;
        }
    }

    public static void onResume(String name, String hash) {
        Page page = PAGES.get(name + "@" + hash);
        if (page == null) return;
        page.resumeTime = System.currentTimeMillis();
        HashMap<String, String> params = params(page, "show");
        // lastPage is read before it is updated, so it names the previous page, not this one.
        params.put("refer_page", lastPage);
        send(params);
        // A non-empty alias wins: name MainActivity with alias home makes the next refer_page
        // home.
        lastPage = page.alias == null || page.alias.isEmpty() ? page.name : page.alias;
    }

    public static void onPause(String name, String hash) {
        Page page = PAGES.get(name + "@" + hash);
        // With resumeTime at 0 there was no matching resume, so a second pause, or onStop after
        // onPause when multipleActivity is set, sends nothing.
        if (page == null || page.resumeTime == 0) return;
        HashMap<String, String> params = params(page, "leave");
        // Resumed at 1000 ms and paused at 4500 ms gives a duration of 3500.
        params.put("duration", String.valueOf(System.currentTimeMillis() - page.resumeTime));
        page.resumeTime = 0;
        send(params);
    }

    public static void onStop(String name, String hash) {
        if (!multipleActivity) return;
        onPause(name, hash);
    }

    public static void onDestroy(String name, String hash) {
        PAGES.remove(name + "@" + hash);
    }

    /**
     * A jump the app reports itself (e.g. into a web page the SDK cannot see).
     */
    public static void initiativeReport(String name, String hash, String fromPage, String toPage, String jumpType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", name);
        params.put("from_page", fromPage);
        params.put("to_page", toPage);
        params.put("jump_type", jumpType);
        params.put("action", "jump");
        send(params);
    }

    private static HashMap<String, String> params(Page page, String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page.name);
        // A null alias is sent as an empty string, so the key is present in every event.
        params.put("alias", page.alias == null ? "" : page.alias);
        params.put("start_page", page.startPage ? "1" : "0");
        params.put("action", action);
        return params;
    }

    private static void send(HashMap<String, String> params) {
        Message message = new Message();
        // Page events take the app info stored under DEFAULT_TAG.
        message.setAppInfo(HubbleStatisticsSDK.getAppInfo(HubbleStatisticsSDK.DEFAULT_TAG));
        message.setMTime(System.currentTimeMillis());
        message.setEventType(EventType.PAGE.getType());
        message.setParam(params);
        HubbleStatisticsSDK.addMessage(message);
    }
}
