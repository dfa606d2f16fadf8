/*
 * Samples CPU counters from the Linux proc filesystem and reports CPU usage as percent strings.
 * getMap parses the aggregate cpu line of /proc/stat into seven jiffy counters. The usage methods
 * read that line twice, 360 ms apart, and divide the busy or app delta by the total delta.
 * getAppCpuTime reads this process's own counters from /proc/<pid>/stat. Each usage method blocks
 * its thread for the sleep and returns "-1" when a read fails or the sleep is interrupted.
 */
package com.valravia.android.zenberix_basesdk.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SystemInfoUtil {
    
    /**
     * Sums fields 13 to 16 of the process stat line (utime, stime, cutime and cstime, in clock
     * ticks), so the value includes CPU time of waited-for child processes.
     */
    public static long getAppCpuTime() {
    
        // 获取应用占用的CPU时间
        String[] cpuInfos = new String[0];
        try {
            int pid = android.os.Process.myPid();
            // The 1000 is the reader's buffer size in chars; only the first line is read.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    
    
        return Long.parseLong(cpuInfos[13])
                + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                + Long.parseLong(cpuInfos[16]);
    
    }
    
    /**
     * Takes two samples of /proc/stat 360 ms apart, which blocks the caller for that long. Returns
     * "-1" if either read fails. With a total delta of 100 and an idle delta of 70, sysBusyTime is
     * 30 and the result is "30.0". Equal totals give 0/0, so the result is "NaN".
     */
    public static String getCPUUsage() {
        Map<String, Double> statsBefore = getMap();
        if (statsBefore == null) {
            return "-1";
        }
        
        // 用户
        double userTime = statsBefore.get("user");
        // nice值为负的进程所占CPU时间
        double niceTime = statsBefore.get("nice");
        
        // 系统 （内核态）
        double systemTime = statsBefore.get("system");
        // 空闲
        double idleTime = statsBefore.get("idle");
        
        // I/O等待
        double ioWait = statsBefore.get("iowait");
        // Hardware interrupt time.
        double irq = statsBefore.get("irq");
        // 软件中断
        double softirq = statsBefore.get("softirq");
        
        // 总的CPU时间
        double allTimBefore = userTime + niceTime + systemTime + idleTime
                + ioWait + irq + softirq;
        // 空闲
        double idleTimeBefore = statsBefore.get("idle");
        
        try {
            Thread.sleep(360);
        } catch (InterruptedException ex) {
            // Restores the interrupt status that catching the exception cleared, so code up the
            // stack can still see it.
            Thread.currentThread().interrupt();
            return "-1";
        }
        
        Map<String, Double> statsAfter = getMap();
        if (statsAfter == null) {
            return "-1";
        }
        
        // 用户
        double userTimeAfter = statsAfter.get("user");
        // nice值为负的进程所占CPU时间
        double niceTimeAfter = statsAfter.get("nice");
        
        // 系统 （内核态）
        double systemTimeAfter = statsAfter.get("system");
        // 空闲
        double idleTimeAfter = statsAfter.get("idle");
        
        // I/O等待
        double ioWaitAfter = statsAfter.get("iowait");
        double irqAfter = statsAfter.get("irq");
        // 软件中断
        double softirqAfter = statsAfter.get("softirq");
        
        // 总的CPU时间
        double allTimeAfter = userTimeAfter + niceTimeAfter + systemTimeAfter + idleTimeAfter
                + ioWaitAfter + irqAfter + softirqAfter;
        // 空闲
        double idleTimeA = statsAfter.get("idle");
        
        // Busy time is the total delta minus the idle delta; iowait counts toward the total but
        // not as idle, so it shows up as busy.
        double sysBusyTime = (allTimeAfter - allTimBefore) - (idleTimeA - idleTimeBefore);

        // The float literal is promoted to double because sysBusyTime is double, so the division
        // is done in double precision.
        return String.valueOf(100.0f * sysBusyTime / (allTimeAfter - allTimBefore));
    }
    
    /**
     * Gives this process's share of all CPU time in the window: with an app delta of 5 ticks and a
     * total delta of 200, the result is "2.5". Both sources count in clock ticks, so the ratio
     * needs no conversion. The aggregate cpu line sums every core, so on a four-core device a
     * process fully using one core reads about 25.
     */
    public static String getCPUUsageApp() {
        Map<String, Double> statsBefore = getMap();
        if (statsBefore == null) {
            return "-1";
        }
        
        // 用户
        double userTime = statsBefore.get("user");
        // nice值为负的进程所占CPU时间
        double niceTime = statsBefore.get("nice");
        
        // 系统 （内核态）
        double systemTime = statsBefore.get("system");
        // 空闲
        double idleTime = statsBefore.get("idle");
        
        // I/O等待
        double ioWait = statsBefore.get("iowait");
        double irq = statsBefore.get("irq");
        // 软件中断
        double softirq = statsBefore.get("softirq");
        
        // 总的CPU时间
        double allTimBefore = userTime + niceTime + systemTime + idleTime
                + ioWait + irq + softirq;
        // Taken right after the first /proc/stat read and mirrored after the second, so both
        // deltas cover nearly the same window.
        double appCPUb = getAppCpuTime();
        try {
            Thread.sleep(360);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return "-1";
        }
        
        Map<String, Double> statsAfter = getMap();
        if (statsAfter == null) {
            return "-1";
        }
        // 用户
        double userTimeAfter = statsAfter.get("user");
        // nice值为负的进程所占CPU时间
        double niceTimeAfter = statsAfter.get("nice");
        
        // 系统 （内核态）
        double systemTimeAfter = statsAfter.get("system");
        // 空闲
        double idleTimeAfter = statsAfter.get("idle");
        
        // I/O等待
        double ioWaitAfter = statsAfter.get("iowait");
        double irqAfter = statsAfter.get("irq");
        // 软件中断
        double softirqAfter = statsAfter.get("softirq");
        
        // 总的CPU时间
        double allTimeAfter = userTimeAfter + niceTimeAfter + systemTimeAfter + idleTimeAfter + ioWaitAfter + irqAfter + softirqAfter;
        double appCPUt = getAppCpuTime();
        
        // Equal totals make the divisor zero, and double division then yields "NaN" or "Infinity"
        // rather than throwing.
        return String.valueOf(100 * (appCPUt - appCPUb) / (allTimeAfter - allTimBefore));
    }
    
    /**
     * Computes the same busy percentage as getCPUUsage; the int literal 100 is promoted to double
     * just like the float literal there.
     */
    public static String getCPUUsageSys() {
        Map<String, Double> statsBefore = getMap();
        if (statsBefore == null) {
            return "-1";
        }
        
        // 用户
        double userTime = statsBefore.get("user");
        // nice值为负的进程所占CPU时间
        double niceTime = statsBefore.get("nice");
        
        // 系统 （内核态）
        double systemTime = statsBefore.get("system");
        // 空闲
        double idleTime = statsBefore.get("idle");
        
        // I/O等待
        double ioWait = statsBefore.get("iowait");
        double irq = statsBefore.get("irq");
        // 软件中断
        double softirq = statsBefore.get("softirq");
        
        // 总的CPU时间
        double allTimBefore = userTime + niceTime + systemTime + idleTime
                + ioWait + irq + softirq;
        
        // 空闲
        double idleTimeBefore = statsBefore.get("idle");
        
        try {
            Thread.sleep(360);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "-1";
        }
        
        Map<String, Double> statsAfter = getMap();
        if (statsAfter == null) {
            return "-1";
        }
        // 用户
        double userTimeAfter = statsAfter.get("user");
        // nice值为负的进程所占CPU时间
        double niceTimeAfter = statsAfter.get("nice");
        
        // 系统 （内核态）
        double systemTimeAfter = statsAfter.get("system");
        // 空闲
        double idleTimeAfter = statsAfter.get("idle");
        
        // I/O等待
        double ioWaitAfter = statsAfter.get("iowait");
        double irqAfter = statsAfter.get("irq");
        // 软件中断
        double softirqAfter = statsAfter.get("softirq");
        
        // 总的CPU时间
        double allTimeAfter = userTimeAfter + niceTimeAfter + systemTimeAfter + idleTimeAfter
                + ioWaitAfter + irqAfter + softirqAfter;
        // 空闲
        double idleTimeA = statsAfter.get("idle");
        
        double sysBusyTime = (allTimeAfter - allTimBefore) - (idleTimeA - idleTimeBefore);

        return String.valueOf(100 * sysBusyTime / (allTimeAfter - allTimBefore));
    }
    
    /**
     * The first /proc/stat line starts with "cpu" and two spaces, so split(" ") leaves an empty
     * string at index 1 and the counters start at index 2: "cpu  400 10 200 ..." gives user 400,
     * nice 10 and system 200. Any failure, including a short line or a non-number, is printed and
     * becomes null, which callers turn into "-1".
     */
    private static Map<String, Double> getMap() {
        BufferedReader reader;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/stat")));
            String load = reader.readLine();
            // Closing right after the single readLine releases the file before parsing, which may
            // throw.
            reader.close();
            String[] infos = load.split(" ");
            Map<String, Double> map = new HashMap<>();
            map.put("user", Double.valueOf(infos[2]));
            map.put("nice", Double.valueOf(infos[3]));
            map.put("system", Double.valueOf(infos[4]));
            map.put("idle", Double.valueOf(infos[5]));
            map.put("iowait", Double.valueOf(infos[6]));
            map.put("irq", Double.valueOf(infos[7]));
            map.put("softirq", Double.valueOf(infos[8]));
            return map;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
