/*
 * Checks cached-video parameters and throws ParamsError when the entity number is missing, but
 * only while the player runs in the test environment.
 */
package com.zenberix.wzzbvideoplayer.util;

import android.text.TextUtils;

import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;
import com.zenberix.wzzbvideoplayer.player.error.ParamsError;

public class ValidateParamsUtil {
    public static void validateCacheVideoParams(IVideoInfoParams cacheVideoInfoParams) throws ParamsError {
        // Null or empty entity numbers pass outside the test environment, and the params object
        // must be non-null.
        if (TextUtils.isEmpty(cacheVideoInfoParams.getEntityNumber()) && PlayerConstants.PLAYER_ENV == PlayerEnv.TEST) {
            throw new ParamsError("entity_number == null");
        }
    }
}
