/*
 * Checks that tapping the snapshot control writes exactly one non-empty .jpg file into an
 * "exampleapp" folder under DCIM/Camera on external storage. Before opening the room, the test
 * grants the write permission and creates the camera folder. Afterwards it reads that folder
 * directly rather than asking the activity where the file went.
 */
package com.zenberix.playback.controller;

import static com.zenberix.playback.PlaybackTesting.click;
import static com.zenberix.playback.PlaybackTesting.open;
import static com.zenberix.playback.PlaybackTesting.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Environment;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.activity.playback.PlaybackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

/** The snapshot: the right-hand button saves the current frame as a JPEG in the album. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotTest {

    @Test
    public void snapshotIsSavedToTheAlbum() throws Exception {
        // The permission is granted on the application before the activity opens, so the save step
        // finds it already held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        // mkdirs returns false when the folder already exists, so isDirectory keeps this passing
        // when the folder is there from before.
        assertTrue(camera.mkdirs() || camera.isDirectory());

        PlaybackActivity activity = open(room("room-shot", "1", "截图")).get();
        click(activity.findViewById(R.id.right_control_snapshot));

        File[] shots = new File(camera, "exampleapp").listFiles();
        assertNotNull(shots);
        // Exactly one file is expected; a second save, or any file left in the folder, fails this
        // count.
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".jpg"));
        assertTrue(shots[0].length() > 0);
    }
}
