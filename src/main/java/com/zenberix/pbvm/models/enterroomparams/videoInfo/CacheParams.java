package com.zenberix.pbvm.models.enterroomparams.videoInfo;

import com.valravia.android.zenberix_download.model.SessionInfo;

import java.util.List;

/**
 * A video downloaded by the download SDK (task key = entity number + user number); its sessions
 * are filled in when it loads.
 */
public class CacheParams extends VideoInfoParams {
    public List<SessionInfo> sessionInfos;
}
