package com.zenberix.wzzbvideoplayer.listeners;

import java.util.HashMap;

/**
 * The player only fills both maps; delivering the report is up to the implementer.
 */
public interface OnPlayerErrorReportListener {

    /**
     * 播放器上报错误信息，由实现方处理上报任务。
     * @param params 播放器指定的上报参数
     * @param parameterMap 附加参数
     *
     */
    void onPlayerErrorReport(HashMap<String, String> params, HashMap<String, String> parameterMap);
}
