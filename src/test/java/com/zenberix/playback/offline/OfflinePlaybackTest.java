/*
 * Writes 1024 bytes to a file in the app's files directory and opens the player with offline
 * GTPlaybackParams pointing at that path. The params are wrapped in an anonymous IVideoInfoParams.
 * The test then checks that the player reports it is offline and that its position moves forward
 * over three seconds of looper time.
 */
package com.zenberix.playback.offline;

import static com.zenberix.playback.PlaybackTesting.open;
import static com.zenberix.playback.PlaybackTesting.player;
import static org.junit.Assert.assertTrue;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.GTPlaybackParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Offline: a downloaded meeting plays from its file on this device. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlaybackTest {

    @Test
    public void downloadedPlaybackPlaysFromItsFile() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "room-off.mp4");
        // try-with-resources closes the stream, so the file is fully written before the player is
        // given its path.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        GTPlaybackParams params = new GTPlaybackParams();
        params.entityNumber = "room-off";
        params.entityType = "3";
        params.partnerId = "1";
        params.userNumber = "u100";
        params.isEncrypted = "0";
        // isOffline together with videoPath selects the local file; isEncrypted "0" marks it as
        // not encrypted.
        params.isOffline = true;
        params.videoPath = video.getAbsolutePath();
        BIZParams biz = new BIZParams();
        biz.title = "离线回放";
        open(new IVideoInfoParams() {
            @Override
            public VideoInfoParams getVideoInfoParams() {
                return params;
            }

            @Override
            public BIZParams getBIZParams() {
                return biz;
            }
        });
        assertTrue(player().isOffline());
        // Only an increase over the starting position is required, so any forward movement passes.
        long before = player().getCurrentPosition();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(player().getCurrentPosition() > before);
    }
}
