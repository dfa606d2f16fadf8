/*
 * Gathers playback statistics for one player and reports them through HubbleStatisticsSDK as four
 * event kinds: info_type 90 for the first frame, 91 for accumulated stalls and play time, 81 for
 * watched ranges, and 96 for playback failures. onPlayEvent and onPlayingTimeChange are fed by the
 * player and keep position, segment and latency state. Two schedules post reports to the main
 * thread: startTimingReport's Timer and setCatonDisposable's interval. release flushes whatever is
 * still open. setCustomHubbleParams must be called first, because every report returns early while
 * the params are null. The static flags and stepMap are shared by all instances.
 */
package com.zenberix.wzzbvideoplayer.statistics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.zenberix.wzzbvideoplayer.log.BJLog;
import com.valravia.android.zenberix_network.utils.GsonUtil;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.EventType;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.pbvm.utils.LPErrorPrintSubscriber;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.datasource.BaseMediaDataSource;
import com.zenberix.wzzbvideoplayer.log.BJFileLog;
import com.zenberix.wzzbvideoplayer.player.IPlayer;
import com.zenberix.wzzbvideoplayer.util.Utils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PlayerStatisticsHelper {

    private static final String APP_TAG = "ZenbeRixVideoPlayer";
    /**
     * While this is null, validateParams makes every report method return without sending
     * anything.
     */
    private CustomParams customHubbleParams;

    /**
     * Period of the timing report in seconds; startTimingReport multiplies it by 1000 for the
     * Timer's millisecond delay and period.
     */
    private int reportInterval = 60;
    private Timer updateTimer = null;
    /**
     * Closed watched ranges as (start, end) positions in push order; getTimeDetail empties it each
     * time a report is built.
     */
    private Stack<Pair<Integer, Integer>> segmentsStack;
    /**
     * Built lazily on the first Timer tick and reused, so every tick posts the same task to
     * mainHandler.
     */
    private Runnable runnable;
    private long duration;
    private Context context;
    private int currentTime;
    private int startTime;
    private IPlayer internalPlayer;
    private String playIndex;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reused buffer for the play_detail string; it is emptied at the start of each
     * onWatchDataReport, after its argument has already been built from it.
     */
    private StringBuffer timeSegments = new StringBuffer();

    /**
     * Static, so the flag is shared by every helper; onNewFirstFrameEvent sends true only on its
     * first call in the process and then sets it to false.
     */
    public static boolean isFirstReport = true;
    public static boolean isPreLoad = true;
    public static boolean isEncrypted;
    public static int mediaType;

    /**
     * Comma-terminated list of stall end timestamps; latencyDuration holds the matching elapsed
     * milliseconds in the same order.
     */
    private StringBuffer latencyTs = new StringBuffer();
    private StringBuffer latencyDuration = new StringBuffer();
    private int totalLatencyDuration = 0;
    /**
     * Count of position ticks that advanced by exactly one, sent as total_play_duration;
     * getCatonTotalTime reads it and resets it.
     */
    private int catonTotalTime = 0;
    /**
     * Incremented by onSecondUpdated and reset by getViewDuration, so each block event carries
     * only the time since the previous one.
     */
    private int viewDurationTime = 0;
    /**
     * Start time in milliseconds of a pending stall, or -1 when none is being measured.
     */
    private long time = -1;
    private Disposable subscriptionOfCatonCount;

    public PlayerStatisticsHelper() {
        segmentsStack = new Stack<>();
    }

    /**
     * Writes a static flag, so the change applies to reports from all instances.
     */
    public static void changeIsPreLoad(boolean newIsPreLoad) {
        PlayerStatisticsHelper.isPreLoad = newIsPreLoad;
    }

    private void clearAllTimeSegments() {
        if (null != timeSegments) {
            timeSegments.delete(0, timeSegments.length());
        }
    }

    /**
     * Read-and-reset: a second call right after returns 0 until onPlayingTimeChange counts more
     * ticks.
     */
    public int getCatonTotalTime(){
        int total = this.catonTotalTime;
        this.catonTotalTime = 0;
        return total;
    }

    /**
     * The parameters shadow the fields of the same names, so the values sent are whatever the
     * caller passes in. Callers pass the getters, which reset the counters.
     */
    public void onNewBlockEvent(Context context, StringBuffer latencyTs, StringBuffer latencyDuration, int totalLatencyDuration, int catonTotalTime, int viewDurationTime){

        try {
            if (validateParams()) {
                return;
            }

            HashMap<String, String> wzzbLogInfo = new HashMap<>();
            HashMap<String, String> mBJHubbleUserInfo = new HashMap<>();
            wzzbLogInfo.clear();
            wzzbLogInfo.put("partner_id", customHubbleParams.partnerId);
            wzzbLogInfo.put("user_number", customHubbleParams.userNumber);
            wzzbLogInfo.put("client_type", "4");
            wzzbLogInfo.put("time", String.valueOf(new Date().getTime()));
            wzzbLogInfo.put("device_id", getDid());
            wzzbLogInfo.put("app_version", Utils.getAppVersion(context));
            wzzbLogInfo.put("sdk_version", "20201012");
            wzzbLogInfo.put("type", customHubbleParams.entityType);
            wzzbLogInfo.put("room_number", customHubbleParams.bigRoomNumber);
            wzzbLogInfo.put("sub_room_number", customHubbleParams.subRoomNumber);
            wzzbLogInfo.put("cur_room_number", customHubbleParams.curRoomNumber);
            wzzbLogInfo.put("fid", customHubbleParams.videoId);
            wzzbLogInfo.put("is_preload", isPreLoad ? "1" : "0");
            wzzbLogInfo.put("is_video_encrypt", isEncrypted ? "1" : "0");
            wzzbLogInfo.put("media_type", String.valueOf(mediaType));
            wzzbLogInfo.put("user_id", "");
            wzzbLogInfo.put("watch_number", "");
            wzzbLogInfo.put("info_type", "91");
            wzzbLogInfo.put("video_codec_type", "0");//视频格式
            wzzbLogInfo.put("use_udp", "");
            wzzbLogInfo.put("ls", "");
            wzzbLogInfo.put("cdn", "1");
            wzzbLogInfo.put("cdn_tag", customHubbleParams.cdn);
            wzzbLogInfo.put("tech", "cdn");
            wzzbLogInfo.put("start_time", internalPlayer != null ? String.valueOf(internalPlayer.getSSTime()) : "0");
            // Each stall appends a value plus a comma to both lists together, so one length check
            // covers both; the substring drops the trailing comma, turning "100,250," into
            // "100,250".
            if(latencyTs.length()>0){
                wzzbLogInfo.put("latency_ts", latencyTs.substring(0, latencyTs.length() - 1));
                wzzbLogInfo.put("latency_duration", latencyDuration.substring(0, latencyDuration.length() - 1));
            }
            wzzbLogInfo.put("total_latency_duration", String.valueOf(totalLatencyDuration));
            wzzbLogInfo.put("total_play_duration", String.valueOf(catonTotalTime));
            wzzbLogInfo.put("total_view_duration", String.valueOf(viewDurationTime));
            wzzbLogInfo.put("play_index", playIndex);

            if (mBJHubbleUserInfo.size() > 0) {
                mBJHubbleUserInfo.clear();
            }
            mBJHubbleUserInfo.put("topic", "video_info");

            BJLog.json(GsonUtil.toString(wzzbLogInfo));
            // Uses the six-argument onEvent with the topic map, as the first-frame and failure
            // reports do; the watch report uses the one-argument form.
            HubbleStatisticsSDK.onEvent(context, EventType.SHOW.getType(), "video_info", "", wzzbLogInfo, mBJHubbleUserInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static map from step name to timestamp, filled through saveStep by any code and consumed by
     * the next first-frame report.
     */
    public static HashMap<String, Long> stepMap = new HashMap<>();

    public static final String STEP_0 = "step0";
    public static final String STEP_11 = "step11";
    public static final String STEP_12 = "step12";
    public static final String STEP_13 = "step13";
    public static final String STEP_21 = "step21";
    public static final String STEP_26 = "step26";
    public static final String STEP_31 = "step31";

    /**
     * Recreates the map if it was nulled; a second save of the same step replaces the earlier
     * timestamp.
     */
    public static void saveStep(String step, long timeStamp){
        if (stepMap == null) {
            stepMap = new HashMap<>();
        }
        stepMap.put(step, timeStamp);
    }

    public static void clearStep(){
        stepMap.clear();
    }

    /**
     * Copies each recorded step as a string and omits any step never saved, so the report carries
     * only the keys that were hit.
     */
    private void fillStep(HashMap<String, String> wzzbLogInfo) {
        if (stepMap.get(STEP_0) != null) {
            wzzbLogInfo.put(STEP_0, String.valueOf(stepMap.get(STEP_0)));
        }
        if (stepMap.get(STEP_11) != null) {
            wzzbLogInfo.put(STEP_11, String.valueOf(stepMap.get(STEP_11)));
        }
        if (stepMap.get(STEP_12) != null) {
            wzzbLogInfo.put(STEP_12, String.valueOf(stepMap.get(STEP_12)));
        }
        if (stepMap.get(STEP_13) != null) {
            wzzbLogInfo.put(STEP_13, String.valueOf(stepMap.get(STEP_13)));
        }
        if (stepMap.get(STEP_21) != null) {
            wzzbLogInfo.put(STEP_21, String.valueOf(stepMap.get(STEP_21)));
        }
        if (stepMap.get(STEP_26) != null) {
            wzzbLogInfo.put(STEP_26, String.valueOf(stepMap.get(STEP_26)));
        }
        if (stepMap.get(STEP_31) != null) {
            wzzbLogInfo.put(STEP_31, String.valueOf(stepMap.get(STEP_31)));
        }
    }

    /**
     * Sends the first-frame report with the load-step timestamps and the total load time.
     */
    public void onNewFirstFrameEvent(Context context) {

        try {
            if (validateParams()) {
                return;
            }

            HashMap<String, String> wzzbLogInfo = new HashMap<>();
            wzzbLogInfo.put("lesson_id", customHubbleParams.lessonId);
            wzzbLogInfo.put("room_number", customHubbleParams.bigRoomNumber);
            wzzbLogInfo.put("sub_room_number", customHubbleParams.subRoomNumber);
            wzzbLogInfo.put("cur_room_number", customHubbleParams.curRoomNumber);
            wzzbLogInfo.put("fid", customHubbleParams.videoId);
            wzzbLogInfo.put("user_number", customHubbleParams.userNumber);
            wzzbLogInfo.put("client_type", "4");
            wzzbLogInfo.put("type", customHubbleParams.entityType);
            wzzbLogInfo.put("time", String.valueOf(new Date().getTime()));
            wzzbLogInfo.put("app_version", Utils.getAppVersion(context));
            wzzbLogInfo.put("sdk_version", "20201012");
            wzzbLogInfo.put("partner_id", customHubbleParams.partnerId);
            wzzbLogInfo.put("device_id", getDid());
            wzzbLogInfo.put("info_type", "90");
            wzzbLogInfo.put("use_udp", "");
            wzzbLogInfo.put("ls", "");
            wzzbLogInfo.put("cdn", "1");
            wzzbLogInfo.put("tech", "cdn");
            wzzbLogInfo.put("tech_tag", customHubbleParams.cdn);
            wzzbLogInfo.put("cdn_tag", customHubbleParams.cdn);
            wzzbLogInfo.put("room_engine_type", "");
            wzzbLogInfo.put("is_preload", isPreLoad ? "1" : "0");
            wzzbLogInfo.put("is_video_encrypt", isEncrypted ? "1" : "0");
            wzzbLogInfo.put("media_type", String.valueOf(mediaType));
            wzzbLogInfo.put("start_time", internalPlayer != null ? String.valueOf(internalPlayer.getSSTime()) : "0");
            wzzbLogInfo.put("play_index", playIndex);
            wzzbLogInfo.put("user_id", "");
            wzzbLogInfo.put("watch_number", "");
            wzzbLogInfo.put("is_first_report", String.valueOf(isFirstReport));
            wzzbLogInfo.put("is_hit_cache", BaseMediaDataSource.isHitCache ? "1" : "0");//缓存播放 1是 0否
            fillStep(wzzbLogInfo);//填充打点计数
            // Needs both endpoints; for example step0=1000 and step31=1850 give "850", and if
            // either is missing the field is sent as an empty string.
            if (stepMap.get(STEP_0) == null || stepMap.get(STEP_31) == null) {
                wzzbLogInfo.put("first_frame_duration", "");//总共加载时长
            } else {
                wzzbLogInfo.put("first_frame_duration", String.valueOf((stepMap.get(STEP_31) - stepMap.get(STEP_0))));//总共加载时长
            }

            HashMap<String, String> mBJHubbleUserInfo = new HashMap<>();
            if (mBJHubbleUserInfo.size() > 0) {
                mBJHubbleUserInfo.clear();
            }
            mBJHubbleUserInfo.put("topic", "video_info");

            BJLog.json(GsonUtil.toString(wzzbLogInfo));
            HubbleStatisticsSDK.onEvent(context, EventType.SHOW.getType(), "video_info", "", wzzbLogInfo, mBJHubbleUserInfo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //第一次上报完置为false
            isFirstReport = false;
            // This runs inside finally, so it also happens when validateParams returns early or
            // sending throws; the first-report flag and the recorded steps are used up either way.
            clearStep();//清空打点历史数据
        }
    }

    /**
     * Dispatches player event codes. Some update the shared position state and report, some time
     * stalls, and some stop the timer; codes not listed are ignored.
     */
    public void onPlayEvent(int event, Bundle bundle) {
        switch (event) {
            // Stores the player's video type in the static mediaType that every later report
            // sends.
            case -99055:
                mediaType = internalPlayer.getVideoType();
                break;
            // Reads duration and starting position from the player and reports status 0 at that
            // position. getTimeDetail gives "p-p" when no range is closed yet, e.g. "0-0" at
            // start.
            case -99018:
                if (null != internalPlayer) {
                    duration = internalPlayer.getDuration();
                    startTime = internalPlayer.getCurrentPosition();
                }
                if (internalPlayer != null && segmentsStack != null) {
                    onWatchDataReport(PlayerConstants.TimingReportType.PLAY_ING, startTime, duration, getTotalTime(), getTimeDetail());
                }
                break;
            // Drops a pending stall without recording it.
            case -99014:
                time = -1;
                break;
            // Closes a pending stall. For example, started at 5000 and ended at 5300, it appends
            // the end time and "300," and adds 300 to the total.
            case -99011:
                if(time != -1){
                    latencyTs.append(System.currentTimeMillis()).append(",");
                    latencyDuration.append(System.currentTimeMillis()-time).append(",");
                    totalLatencyDuration += System.currentTimeMillis()-time;
                    time = -1;
                }
                break;
            // Starts timing a stall; a second start before an end overwrites the first.
            case -99010:
                time = System.currentTimeMillis();
                break;
            // Closes the open range and sends a PLAY_DESTROY report, then resets both positions so
            // a later play starts a fresh range from 0.
            case -99008:
                if (internalPlayer != null) {
                    segmentsStack.push(new Pair<>(startTime, currentTime));
                    onWatchDataReport(PlayerConstants.TimingReportType.PLAY_DESTROY, currentTime, duration, getTotalTime(), getTimeDetail());
                }

                currentTime = 0;
                startTime = 0;
                break;
            // Closes the open range at the current position and starts the next one there, so the
            // watched time stays in the stack.
            case -99005:
                if (segmentsStack != null) {
                    segmentsStack.push(new Pair<>(startTime, currentTime));
                }
                startTime = currentTime;
                break;
            // These three events cancel the periodic timing report; startTimingReport can start it
            // again later.
            case -88020:
            case -88019:
            case -88011:
                stopTimer();
                break;
            default:
                break;
        }
    }

    /**
     * Sums the lengths of all closed ranges; (0,10) and (30,45) give 25. Call it before
     * getTimeDetail, because getTimeDetail empties the stack, and Java evaluates call arguments
     * left to right.
     */
    private long getTotalTime() {
        long totalTime = 0;

        for (Pair<Integer, Integer> pair : segmentsStack) {
            totalTime += (pair.second - pair.first);
        }

        return totalTime;
    }

    /**
     * Turns the stack into "start-end" pairs joined by commas in push order, and leaves the stack
     * empty.
     */
    private String getTimeDetail() {
        // With no closed range, the string is a zero-length range at startTime, e.g. "40-40".
        if (segmentsStack.empty()) {
            timeSegments.append(startTime).append("-").append(startTime);
            return timeSegments.toString();
        }

        // Popping from the top and inserting at the front restores push order: pushes
        // (0,10),(30,45) give "30-45", then ",30-45", then "0-10,30-45".
        while (!segmentsStack.empty()) {
            Pair pair = segmentsStack.pop();
            timeSegments.insert(0, pair.second);
            timeSegments.insert(0, "-");
            timeSegments.insert(0, pair.first);
            if (!segmentsStack.empty()) {
                timeSegments.insert(0, ",");
            }
        }

        return timeSegments.toString();
    }

    /**
     *
     * @param type 播放状态
     * @param currentPosition 当前播放位置
     * @param duration 视频总时长
     * @param total 观看时长
     * @param timePeriods 时间段,格式为：开始时间-结束时间，以英文逗号分隔
     */
    private void onWatchDataReport(PlayerConstants.TimingReportType type, long currentPosition, long duration, long total, String timePeriods) {
        // Clearing here does not affect timePeriods, which was built from the buffer before this
        // call.
        clearAllTimeSegments();
        try {
            if (validateParams()) {
                return;
            }

            HashMap<String, String> wzzbLogInfo = new HashMap<>();
            wzzbLogInfo.put("info_type", "81");
            wzzbLogInfo.put("class_id", customHubbleParams.curRoomNumber);
            wzzbLogInfo.put("lesson_id", customHubbleParams.lessonId);
            wzzbLogInfo.put("play_index", playIndex);
            wzzbLogInfo.put("user_number", customHubbleParams.userNumber);
            wzzbLogInfo.put("device_id", getDid());
            wzzbLogInfo.put("session_id", customHubbleParams.sessionId);
            wzzbLogInfo.put("fid", customHubbleParams.videoId);
            wzzbLogInfo.put("partner_id", customHubbleParams.partnerId);
            wzzbLogInfo.put("client_type", "4");
            wzzbLogInfo.put("time", String.valueOf(new Date().getTime()));
            float posRrate;

            // Position as a percentage of duration; 30 of 120 gives 25.0, and a zero duration
            // gives 0 instead of dividing by zero.
            if (0 == duration) {
                posRrate = 0;
            } else {
                posRrate = (currentPosition * 1.0f / duration) * 100;
            }

            // PLAY_COMPLETE is sent as 100 with status 1, PLAY_ING as the percentage with status
            // 0, and any other type as the percentage with status 1.
            if (type == PlayerConstants.TimingReportType.PLAY_COMPLETE){
                wzzbLogInfo.put("play_position", "100");
                wzzbLogInfo.put("play_status", String.valueOf(1));
            } else if(type == PlayerConstants.TimingReportType.PLAY_ING){
                wzzbLogInfo.put("play_position", String.valueOf(posRrate));
                wzzbLogInfo.put("play_status", String.valueOf(0));
            } else {
                wzzbLogInfo.put("play_position", String.valueOf(posRrate));
                wzzbLogInfo.put("play_status", String.valueOf(1));
            }

            wzzbLogInfo.put("section_type", String.valueOf(customHubbleParams.courseType));
            wzzbLogInfo.put("play_time", String.valueOf(total));
            wzzbLogInfo.put("play_detail", timePeriods);
            wzzbLogInfo.put("app_version", Utils.getAppVersion(context));
            wzzbLogInfo.put("sdk_version", "20201012");

            HubbleStatisticsSDK.onEvent(wzzbLogInfo);
            BJLog.json(GsonUtil.toString(wzzbLogInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the Timer and nulls it, which lets startTimingReport create a new one.
     */
    private void stopTimer() {
        if (null != updateTimer) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    /**
     * Uses getDid on API 17 and above, and getDeviceId below that.
     */
    private String getDid() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return HubbleStatisticsSDK.getDid();
        }
        return HubbleStatisticsSDK.getDeviceId();
    }

    /**
     * Returns true when reporting cannot proceed, so callers return early on true.
     */
    private boolean validateParams() {
        return null == customHubbleParams;
    }

    /**
     * Called with each new position. A jump of more than one in either direction closes the
     * current range and starts a new one at the new position.
     */
    public void onPlayingTimeChange(int time, int duration) {
        this.duration = duration;
        if (Math.abs(time - currentTime) > 1) { // 如果当前时间点 和 视频走的去的时间点不是一样的，那就说明进行了快进或者快退，进度有跳跃
            if (segmentsStack != null) {
                // Skips empty ranges. Going from 10 to 30 with startTime 0 pushes (0,10) and sets
                // startTime to 30, while a repeated seek before any playback pushes nothing.
                if(startTime != currentTime) {
                    segmentsStack.push(new Pair<>(startTime, currentTime));
                }
                startTime = time;
            }
        }
        //累计播放时长
        if(time-currentTime == 1){
            // Only a step of exactly +1 counts, so seeks and repeated positions add nothing.
            catonTotalTime++;
        }
        currentTime = time;
    }

    /**
     * Called once per second elsewhere to count viewing time for the next block event.
     */
    public void onSecondUpdated(){
        this.viewDurationTime++;
    }

    /**
     * Read-and-reset like getCatonTotalTime.
     */
    private int getViewDuration(){
        int total = this.viewDurationTime;
        this.viewDurationTime = 0;
        return total;
    }

    public void setCustomHubbleParams(CustomParams customHubbleParams) {
        this.customHubbleParams = customHubbleParams;
    }

    /**
     * Read only when the Timer is created, so a change after startTimingReport applies only after
     * stopTimer and a restart.
     */
    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }

    /**
     * Starts the periodic watch report; a call while a Timer already exists does nothing.
     */
    public void startTimingReport() {
        BJFileLog.d(PlayerStatisticsHelper.class, "startTimingReport");

        if (null != updateTimer) {
            return;
        }

        // The first run comes one full interval after start, e.g. after 60 s with the default
        // value, and then every interval.
        updateTimer = new Timer();
        //每隔reportInterval秒执行一次
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer callbacks run on the Timer's own thread, so the work that touches the
                // position state is posted to the main looper.
                if (runnable == null) {
                    runnable = () -> {
                        if (internalPlayer != null) {
                            segmentsStack.push(new Pair<>(startTime, currentTime));
                            onWatchDataReport(PlayerConstants.TimingReportType.PLAY_ING, currentTime, duration, getTotalTime(), getTimeDetail());
                        }
                        startTime = currentTime;
                    };
                }

                // Each tick closes the open range at currentTime, reports status 0 with the ranges
                // since the last report, and then opens a new range at the same position.
                mainHandler.post(runnable);
            }
        }, reportInterval * 1000, reportInterval * 1000);
    }

    public void setInternalPlayer(IPlayer internalPlayer) {
        this.internalPlayer = internalPlayer;
    }

    /**
     * Flushes all state when playback ends. It sends a final watch report and a final block event,
     * and stops both schedules.
     */
    public void release() {
        if(null != internalPlayer){
            segmentsStack.push(new Pair<>(startTime, currentTime));
        }
        // The length of the still-open range is added to both counters before the getters below
        // read and reset them.
        this.catonTotalTime += (currentTime-startTime);
        this.viewDurationTime += (currentTime-startTime);
        if (internalPlayer != null && segmentsStack != null) {
            onWatchDataReport(PlayerConstants.TimingReportType.PLAY_DESTROY, currentTime, duration, getTotalTime(), getTimeDetail());
        }
        // Disposing stops the periodic block events so none arrives after the final one below.
        if (null != subscriptionOfCatonCount && !subscriptionOfCatonCount.isDisposed()) {
            subscriptionOfCatonCount.dispose();
            subscriptionOfCatonCount = null;
        }
        onNewBlockEvent(context, latencyTs, latencyDuration, totalLatencyDuration, getCatonTotalTime(), getViewDuration());
        stopTimer();//放这里清理一下
    }

    public void setPlayIndex(String playIndex) {
        this.playIndex = playIndex;
    }

    /**
     * Stores the application context derived from the given one; a null context leaves the
     * previous value in place.
     */
    public void setContext(Context context) {
        if(null != context){
            this.context = context.getApplicationContext();
        }
    }

    /**
     * First emission after 5 s, then every 120 s; each one posts a block event to the main thread
     * and resets the counters it used.
     */
    public void setCatonDisposable() {
        this.subscriptionOfCatonCount = Observable.interval(5L, 120L, TimeUnit.SECONDS).
        subscribeWith(new LPErrorPrintSubscriber<Long>() {
            @Override
            public void call(Long aLong) {
                mainHandler.post(() -> {
                    onNewBlockEvent(context, latencyTs, latencyDuration, totalLatencyDuration, getCatonTotalTime(), getViewDuration());
                    if(null != latencyTs) {
                        latencyTs.delete(0, latencyTs.length());
                    }
                    if(null != latencyDuration) {
                        latencyDuration.delete(0, latencyDuration.length());
                    }
                    // The latency lists and total are cleared only after the event is built, so
                    // each stall is reported in exactly one block event.
                    totalLatencyDuration = 0;
                });
            }
        });
    }

    /**
     * Sends a playback-failure report with the caller's error fields; null cdn values are sent as
     * empty strings.
     */
    public void onPlayerFailedReport(String event, String next_cdn, String error_code, String error_sub_code, String error_msg, String reconnect_duration) {
        try {
            if (validateParams()) {
                return;
            }

            HashMap<String, String> wzzbLogInfo = new HashMap<>();
            HashMap<String, String> mBJHubbleUserInfo = new HashMap<>();
            wzzbLogInfo.put("class_id", customHubbleParams.entityNumber);
            wzzbLogInfo.put("lesson_id", customHubbleParams.lessonId);
            wzzbLogInfo.put("room_number", customHubbleParams.bigRoomNumber);
            wzzbLogInfo.put("sub_room_number", customHubbleParams.subRoomNumber);
            wzzbLogInfo.put("cur_room_number", customHubbleParams.entityNumber);
            wzzbLogInfo.put("fid", customHubbleParams.videoId);
            wzzbLogInfo.put("user_number", customHubbleParams.userNumber);
            wzzbLogInfo.put("client_type", "4");
            wzzbLogInfo.put("type", customHubbleParams.entityType);
            wzzbLogInfo.put("time", String.valueOf(new Date().getTime()));
            wzzbLogInfo.put("app_version", Utils.getAppVersion(context));
            wzzbLogInfo.put("sdk_version", "20201012");
            wzzbLogInfo.put("partner_id", customHubbleParams.partnerId);
            wzzbLogInfo.put("device_id", getDid());
            wzzbLogInfo.put("info_type", "96");//自定义info_type
            wzzbLogInfo.put("use_udp", "");
            wzzbLogInfo.put("ls", "");
            wzzbLogInfo.put("cdn", "1");
            wzzbLogInfo.put("tech", "cdn");
            // Missing cdn values become "" here, while the first-frame and block reports pass the
            // cdn value unchanged.
            wzzbLogInfo.put("tech_tag", customHubbleParams.cdn == null ? "" : customHubbleParams.cdn);
            wzzbLogInfo.put("cdn_tag", customHubbleParams.cdn == null ? "" : customHubbleParams.cdn);
            wzzbLogInfo.put("room_engine_type", "");
            wzzbLogInfo.put("is_preload", isPreLoad ? "1" : "0");
            wzzbLogInfo.put("media_type", String.valueOf(mediaType));
            wzzbLogInfo.put("is_video_encrypt", isEncrypted ? "1" : "0");
            wzzbLogInfo.put("start_time", internalPlayer != null ? String.valueOf(internalPlayer.getSSTime()) : "0");
            wzzbLogInfo.put("play_index", playIndex);
            wzzbLogInfo.put("user_id", "");
            wzzbLogInfo.put("event_type", event);
            wzzbLogInfo.put("next_cdn", next_cdn == null ? "" : next_cdn);
            wzzbLogInfo.put("error_code", error_code);
            wzzbLogInfo.put("error_sub_code", error_sub_code);
            wzzbLogInfo.put("error_msg", error_msg);
            wzzbLogInfo.put("reconnect_duration", reconnect_duration);
            if (mBJHubbleUserInfo.size() > 0) {
                mBJHubbleUserInfo.clear();
            }
            mBJHubbleUserInfo.put("topic", "video_info");

            BJLog.json(GsonUtil.toString(wzzbLogInfo));
            HubbleStatisticsSDK.onEvent(context, EventType.SHOW.getType(), "video_info", "", wzzbLogInfo, mBJHubbleUserInfo);
            Log.d("96report", wzzbLogInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
