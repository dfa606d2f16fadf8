/*
 * Sixteen StringBuilder fields that callers append figures to until a report is taken, plus a
 * curTime stamp. clear() is the only method, and it empties every builder in place so the next
 * period starts from blank text.
 */
package com.zenberix.livecore.wrapper.model;

/**
 * Lag (caton) figures gathered between two reports; clear() starts the next period.
 */
public class LPCatonCountModel {
    /**
     * Not touched by clear(), so it keeps its value across periods until a caller sets it.
     */
    public long curTime;
    public StringBuilder latencyTs = new StringBuilder();
    public StringBuilder latencyDuration = new StringBuilder();
    public StringBuilder infoCpuUsedSys = new StringBuilder();
    public StringBuilder infoCpuUsedApp = new StringBuilder();
    public StringBuilder infoRes = new StringBuilder();
    public StringBuilder infoDelay = new StringBuilder();
    public StringBuilder infoBr = new StringBuilder();
    public StringBuilder runTimeInfoTs = new StringBuilder();
    public StringBuilder runTimeInfoCpu = new StringBuilder();
    public StringBuilder runTimeInfoMemory = new StringBuilder();
    public StringBuilder runTimeInfoVideoPktlost = new StringBuilder();
    public StringBuilder runTimeInfoAudioPktlost = new StringBuilder();
    public StringBuilder runTimeInfoFPS = new StringBuilder();
    public StringBuilder runTimeInfoInitBuffer = new StringBuilder();
    public StringBuilder runTimeInfoVideoBuffer = new StringBuilder();
    public StringBuilder runTimeInfoAudioBuffer = new StringBuilder();

    /**
     * Empties the builders but keeps the same objects, so any reference a caller holds to one of
     * them sees it go blank rather than going stale.
     */
    public void clear() {
        // Lists every builder field; a builder added to the class but not to this array would keep
        // its text across clear().
        for (StringBuilder sb : new StringBuilder[]{latencyTs, latencyDuration, infoCpuUsedSys, infoCpuUsedApp,
                infoRes, infoDelay, infoBr, runTimeInfoTs, runTimeInfoCpu, runTimeInfoMemory,
                runTimeInfoVideoPktlost, runTimeInfoAudioPktlost, runTimeInfoFPS, runTimeInfoInitBuffer,
                runTimeInfoVideoBuffer, runTimeInfoAudioBuffer}) {
            // Only the length drops to zero; the allocated capacity stays for the next period's
            // appends.
            sb.setLength(0);
        }
    }
}
