/*
 * Gathers playback, network and DNS diagnostics as plain strings and turns them into either
 * key/value maps for reporting or a readable text dump. Each nested holder resets its fields with
 * clearLog and writes itself into a shared StringBuilder with getInfo. ReportedLogs owns one
 * holder of each kind, plus a bounded list of finished network logs that oneNetLogEnd fills.
 * getLogNet and getLogPlay return null until Logexist has been called. After that they build fresh
 * maps from the current holders.
 */
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportedLogs {
    private static final String kversion = "1.0.0";

    /**
     * Per-playback fields. The buffing list and the complete builder are created once and emptied
     * in place by clearLog, so the same objects are kept across resets.
     */
    public static class LogPlay {
        public String pt;
        public String rt;
        public String et;
        public List<String> buffing ;

        public String ft;
        public String mvid;
        public String acodec;
        public String vcodec;
        public StringBuilder complete;
        public String prepare;
        public String errorinfo;

        public LogPlay(){
            pt = "";
            rt = "";
            et = "";
            // A CopyOnWriteArrayList lets getInfo and setPlayerLogs walk over a snapshot, so an
            // add made during a dump does not throw ConcurrentModificationException.
            buffing = new CopyOnWriteArrayList<String>() ;
            ft = "";
            mvid = "";
            acodec = "";
            vcodec = "";
            complete = new StringBuilder(128);
            prepare = "";
            errorinfo = "";
        }
        public void clearLog(){
            pt = "";
            rt = "";
            et = "";

            buffing.clear();

            ft = "";
            mvid = "";
            acodec = "";
            vcodec = "";
            complete.delete(0, complete.length());
            prepare = "";
            errorinfo = "";
        }
        /**
         * Each field is written as a "{name:value}" block, and every block after the first starts
         * with a comma. Each buffing entry is followed by "," and a newline, so an empty list
         * gives "{buffing:}".
         */
        protected void getInfo(StringBuilder sb) {
            sb.append("{pt:");sb.append(pt);sb.append("}");sb.append("\n");
            sb.append(",{rt:");sb.append(rt);sb.append("}");sb.append("\n");
            sb.append(",{et:");sb.append(et);sb.append("}");sb.append("\n");

            sb.append(",{buffing:");
            for(String buf : buffing){
                sb.append(buf);
                sb.append(",");
                sb.append("\n");
            }
            sb.append("}");sb.append("\n");

            sb.append(",{ft:");sb.append(ft);sb.append("}");sb.append("\n");
            sb.append(",{mvid:");sb.append(mvid);sb.append("}");sb.append("\n");
            sb.append(",{acodec:");sb.append(acodec);sb.append("}");sb.append("\n");
            sb.append(",{vcodec:");sb.append(vcodec);sb.append("}");sb.append("\n");
            sb.append(",{complete:");sb.append(complete);sb.append("}");sb.append("\n");
            sb.append(",{prepare:");sb.append(prepare);sb.append("}");sb.append("\n");
            sb.append(",{errorinfo:");sb.append(errorinfo);sb.append("}");sb.append("\n");
        }

        @Override
        public String toString(){
            StringBuilder sb =new StringBuilder(1024);
            getInfo(sb);
            return sb.toString();
        }
    }

    /**
     * Per-connection fields. Unlike the others, error starts as "0" rather than empty, both here
     * and after clearLog.
     */
    public static class LogNet {
        public String fd;
        public String port;
        public String family;
        public String sft;
        public String rft;
        public String hc;
        public String fs;
        public String reqheader;
        public String respheader;
        public String retrycount;
        public String location;
        public String referer;
        public String error;

        public String ip;   //destination ip
        public List<String> errstack;

        public LogNet(){
            fd = "";
            ip = "";
            port = "";
            family = "";
            sft = "";
            rft = "";
            hc = "";
            fs = "";
            respheader = "";
            reqheader = "";
            location = "";
            retrycount = "";
            referer = "";
            error = "0";

            errstack = new CopyOnWriteArrayList<String>();
        }
        public void clearLog(){
            fd = "";
            ip = "";
            port = "";
            family = "";
            sft = "";
            rft = "";
            hc = "";
            fs = "";
            respheader = "";
            reqheader = "";
            location = "";
            retrycount = "";
            referer = "";
            error = "0";

            // This locks the list, the same monitor getInfo holds while it reads by index. A clear
            // made here therefore cannot shrink the list between getInfo's size() check and its
            // get(i).
            synchronized (errstack) {
                errstack.clear();
            }
        }

        /**
         * Unlike LogPlay, every line here ends in "\n,", so the comma trails each block, and hc is
         * written after error rather than in field order.
         */
        protected void getInfo(StringBuilder sb) {
            sb.append("{fd:");sb.append(fd);sb.append("}");sb.append("\n,");
            sb.append("{ip:");sb.append(ip);sb.append("}");sb.append("\n,");
            sb.append("{port:");sb.append(port);sb.append("}");sb.append("\n,");
            sb.append("{family:");sb.append(family);sb.append("}");sb.append("\n,");
            sb.append("{sft:");sb.append(sft);sb.append("}");sb.append("\n,");
            sb.append("{rft:");sb.append(rft);sb.append("}");sb.append("\n,");
            sb.append("{fs:");sb.append(fs);sb.append("}");sb.append("\n,");
            sb.append("{reqheader:");sb.append(reqheader);sb.append("}");sb.append("\n,");
            sb.append("{respheader:");sb.append(respheader);sb.append("}");sb.append("\n,");
            sb.append("{location:");sb.append(location);sb.append("}");sb.append("\n,");
            sb.append("{retrycount:");sb.append(retrycount);sb.append("}");sb.append("\n,");
            sb.append("{referer:");sb.append(referer);sb.append("}");sb.append("\n,");
            sb.append("{error:");sb.append(error);sb.append("}");sb.append("\n,");

            sb.append("{hc:");sb.append(hc);sb.append("}");sb.append("\n,");

            sb.append("{errstack:");
            synchronized (errstack){
                for (int i = 0; i < errstack.size(); i++) {
                    sb.append(errstack.get(i));
                    sb.append(",");
                    sb.append("\n");
                }
                sb.append("}");sb.append("\n");
            }
        }

        @Override
        public String toString(){
            StringBuilder sb =new StringBuilder(1024);
            getInfo(sb);
            return sb.toString();
        }
    }

    /**
     * DNS lookup fields. The final ip block ends with a newline only, with no trailing comma.
     */
    static class LogDNS{
        public String from;
        public String st;
        public String et;
        public String parser;
        public String host;
        public String ip;

        public LogDNS(){
            from = "";
            st = "";
            et = "";
            parser = "";
            host = "";
            ip = "";
        }

        public void clearLog(){
            from = "";
            st = "";
            et = "";
            parser = "";
            host = "";
            ip = "";
        }

        protected void getInfo(StringBuilder sb) {
            sb.append("{from:");sb.append(from);sb.append("}");sb.append("\n,");
            sb.append("{st:");sb.append(st);sb.append("}");sb.append("\n,");
            sb.append("{et:");sb.append(et);sb.append("}");sb.append("\n,");
            sb.append("{parser:");sb.append(parser);sb.append("}");sb.append("\n,");
            sb.append("{host:");sb.append(host);sb.append("}");sb.append("\n,");
            sb.append("{ip:");sb.append(ip);sb.append("}");sb.append("\n");
        }

        @Override
        public String toString(){
            StringBuilder sb =new StringBuilder(1024);
            getInfo(sb);
            return sb.toString();
        }
    }
    /**
     * This is null until the first clearLog sets it to "". Before that, getLogNet's "Url" entry
     * and the dump's URL line show null.
     */
    String URL;
    /**
     * This gates both map getters. Only Logexist sets it here, and clearLog leaves it untouched.
     */
    public boolean LogIsnNull = false;
    public LogDNS logdns;
    public LogPlay logplay;
    public LogNet lognet;

    /**
     * Finished network logs, kept in the order oneNetLogEnd added them, with at most 10 after each
     * call.
     */
    public LinkedList<LogNet> mNetLogs;

    public ReportedLogs() {
        logdns = new LogDNS();
        logplay = new LogPlay();
        lognet = new LogNet();
        mNetLogs =  new LinkedList<LogNet>();
    }

    public void Logexist(){
        if(!LogIsnNull){
            LogIsnNull = true;
        }
    }

    public void clearLog(){
        logdns.clearLog();
        lognet.clearLog();
        logplay.clearLog();
        URL = "";
    }

    /**
     * Holds only the current lognet plus "Url". Entries archived in mNetLogs are not included.
     */
    public HashMap<String, String> getLogNet(){
        HashMap<String, String> params;
        if(LogIsnNull){
            params = new HashMap<String, String>();
            setNetLogs(params);
            params.put("Url", getLogUrl());
            return params;
        }
        return null;
    }

    public HashMap<String, String> getLogPlay(){
        HashMap<String, String> params;
        if(LogIsnNull){
            params = new HashMap<String, String>();
            setPlayerLogs(params);
            return params;
        }
        return null;
    }

    public String getLogUrl(){
        return URL;
    }

    /**
     * Returns the full dump from toString, with the DNS and network sections as well as the play
     * section.
     */
    public String getPlayLog(){
        return toString();
    }


    /**
     * Archives the current net log. On the 11th entry the list 1..11 becomes 1,3,4..11, so the
     * oldest log survives and log 2 is dropped. A new LogNet then replaces lognet, so later writes
     * cannot alter the archived object.
     */
    public void oneNetLogEnd(){
        mNetLogs.add(lognet);
        // over 10 entries: keep the first log and drop the one after it
        if(mNetLogs.size() > 10){
            LogNet Log0 = mNetLogs.pop();
            mNetLogs.pop();
            mNetLogs.addFirst(Log0);
        }
        lognet = new LogNet();
    }
    // reports the error stack, cut off once about 30 KB of text is reached
    synchronized public void setNetErrorStack(HashMap<String, String> handle){
        try {
            // nCount counts characters, not bytes. An entry is added whenever the running total is
            // still below 30720 before it. With entries of 20000 characters, nEnd stops at 2 after
            // reaching a total of 40000, so the result can go over the limit by one entry.
            int nEnd = 0;
            int nCount = 0;
            for (; nEnd < lognet.errstack.size() && nCount < 30*1024; nEnd++) {
                nCount += lognet.errstack.get(nEnd).length();
            }

            // When every entry fits, the whole list is sent as "[a, b, ...]", and an empty list
            // gives "[]". This method locks the ReportedLogs instance, not the list. If an
            // exception is thrown, it is printed and "errstack" is left out of the map.
            if (nEnd == lognet.errstack.size())
                handle.put("errstack", lognet.errstack.toString());
            else
                handle.put("errstack", lognet.errstack.subList(0, nEnd).toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the current lognet into the map under the same names as its fields, then adds the
     * size-limited errstack.
     */
    public void setNetLogs(HashMap<String, String> handle){
        handle.put("ip", lognet.ip);
        handle.put("fd", lognet.fd);
        handle.put("port", lognet.port);
        handle.put("family", lognet.family);
        handle.put("sft", lognet.sft);
        handle.put("rft", lognet.rft);
        handle.put("hc", lognet.hc);
        handle.put("fs", lognet.fs);
        handle.put("reqheader", lognet.reqheader);
        handle.put("respheader", lognet.respheader);
        handle.put("location", lognet.location);
        handle.put("retrycount", lognet.retrycount);
        handle.put("referer", lognet.referer);
        handle.put("error", lognet.error);
        setNetErrorStack(handle);
    }

    /**
     * Codec fields are renamed to "ac" and "vc", and prepare is put as "prepared". The complete
     * and errorinfo fields appear only in the text dump, not in this map.
     */
    public void setPlayerLogs(HashMap<String, String> handle){
        handle.put("pt", logplay.pt);
        handle.put("rt", logplay.rt);
        handle.put("et", logplay.et);
        handle.put("buffing", logplay.buffing.toString());
        handle.put("ft", logplay.ft);
        handle.put("mvid", logplay.mvid);
        handle.put("ac", logplay.acodec);
        handle.put("vc", logplay.vcodec);
        handle.put("prepared", logplay.prepare);
        handle.put("version", getVersion());
    }

    /**
     * Writes a version line and a URL line ending in "\r\n", then the DNS, play and current
     * network sections. mNetLogs is not dumped.
     */
    public String toString(){
        StringBuilder sb =new StringBuilder(4096);
        sb.append("Log version:");sb.append(getVersion());sb.append("\r\n");
        sb.append("URL:");sb.append(getLogUrl()); sb.append("\r\n");
        sb.append("dns log:");
        logdns.getInfo(sb);
        sb.append("play log:");
        logplay.getInfo(sb);
        sb.append("net logs:");
        lognet.getInfo(sb);
        return sb.toString();
    }

    public String getVersion(){
     return kversion;
    }
}
