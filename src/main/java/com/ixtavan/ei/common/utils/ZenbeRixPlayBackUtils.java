/*
 * Maps the app's backend host to the player's environment and prepares the playback engine
 * singleton to play one meeting recording.
 */
package com.ixtavan.ei.common.utils;

import com.ixtavan.ei.common.data.vo.MeetingPlaybackInfoModel;
import com.ixtavan.ei.library.config.AppConfig;
import com.ixtavan.ei.library.http.BackendEnv;
import com.ixtavan.ei.library.http.ENV_HOST;
import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;

import java.util.ArrayList;
import java.util.List;

public class ZenbeRixPlayBackUtils {
    public static PlayerEnv getPlayerEnv(){
        // Any host other than beta or production maps to TEST.
        PlayerEnv env=PlayerEnv.TEST;
        if (BackendEnv.getInstance().getHOST() == ENV_HOST.URL_HOST_BETA) {
            env=PlayerEnv.BETA;
        } else if (BackendEnv.getInstance().getHOST() == ENV_HOST.URL_HOST_PROD) {
            env=PlayerEnv.PROD;
        }
        return env;
    }

    public static void initPlayBackEngine(MeetingPlaybackInfoModel meetingPlaybackInfoModel){
        // The environment is a global static, set first so it is in place before the engine loads.
        PlayerConstants.PLAYER_ENV= ZenbeRixPlayBackUtils.getPlayerEnv();
        List<IVideoInfoParams> paramsList = new ArrayList<>();
        // The model itself serves as the video info, so the data set holds exactly one recording.
        paramsList.add(meetingPlaybackInfoModel);
        ZenbeRixPlayBackEngine.getInstance().setDataSet(paramsList);
        ZenbeRixPlayBackEngine.getInstance().setSupportBackgroundAudio(true);
        ZenbeRixPlayBackEngine.getInstance().setApplication(AppConfig.INSTANCE.getApplication());
        // load is called last, after the data set, background audio and application have been
        // given.
        ZenbeRixPlayBackEngine.getInstance().load();
    }
}
