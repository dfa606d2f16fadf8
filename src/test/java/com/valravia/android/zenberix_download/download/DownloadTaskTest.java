/*
 * Robolectric test that runs one DownloadTask end to end against a local backend. It reports free
 * space on external storage and supplies a data source that returns a single chunked video item.
 * It then starts the task and polls until the Recorder listener logs finish. Afterwards it checks
 * that the CDN got three Range requests, that pages landed in numbered files under the item's
 * folder with the right bytes, and that the stored status and cache size reflect a completed
 * download.
 */
package com.valravia.android.zenberix_download.download;

import com.ixtavan.ei.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.valravia.android.zenberix_download.OkDLCore;
import com.valravia.android.zenberix_download.db.DownloadManager;
import com.valravia.android.zenberix_download.listener.FetchDataListener;
import com.valravia.android.zenberix_download.listener.IDLData;
import com.valravia.android.zenberix_download.listener.ProgressListener;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.valravia.android.zenberix_download.model.TaskItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.LocalBackend;
import backend.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void chunkedVideoIsFetchedInRangePagesIntoLocalFiles() throws Exception {
        final String base = LocalBackend.start();
        // Gives external storage 90,000 free and available blocks, so free space is reported
        // during the run.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 90_000, 90_000);
        // Callbacks may come from worker threads while the test thread reads the list, hence a
        // copy-on-write list.
        final List<String> events = new CopyOnWriteArrayList<>();

        DownloadTask task = OkDLCore.getInstance().request("room42-user7");
        task.userId("user7").title("第 1 课").register(new Recorder(events)).setDataSource(new IDLData() {
            @Override
            public List<TaskItem> getDLData(Progress progress, boolean isCache, FetchDataListener listener) {
                SessionInfo session = new SessionInfo();
                session.sessionId = "s1";
                session.videoId = "v1";
                progress.sessionInfos = Collections.singletonList(session);
                TaskItem video = new TaskItem();
                video.tag = "in_class";
                video.url = base + "cdn/playback/video";
                video.fileName = "video.mp4";
                video.folder = "in_class";
                video.isChunk = true;
                video.totalSize = SdkBackend.VIDEO_SIZE;
                // Three slots, one for each page that the asserted ranges imply: 262,144-byte
                // pages covering 0-262143 and 262144-524287, then a short last page from 524288 to
                // 599999.
                video.dlPage = new int[3];
                return Collections.singletonList(video);
            }
        });
        task.start();
        // Polls every 50 ms up to Waits.BOUND_MS and idles the main looper each time so that
        // callbacks posted to the main thread get delivered. It stops early once finish is logged.
        for (int i = 0; i < Waits.BOUND_MS / 50 && !events.contains("finish"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // The event log is used as the failure message, so an error or a missing finish shows what
        // did happen.
        assertTrue(events.toString(), events.contains("finish"));
        assertTrue(SdkBackend.CDN_RANGES.containsAll(java.util.Arrays.asList(
                "bytes=0-262143", "bytes=262144-524287", "bytes=524288-599999")));
        File folder = new File(task.getProgress().filePath, "in_class");
        // Each page file is named fileName plus its page index, so video.mp41 is the second page
        // and holds a full 262,144 bytes.
        assertEquals(262144, new File(folder, "video.mp41").length());
        byte[] last = Files.readAllBytes(new File(folder, "video.mp42").toPath());
        // The last page holds only what remains after two full pages, e.g. 600,000 − 524,288 =
        // 75,712 bytes.
        assertEquals(SdkBackend.VIDEO_SIZE - 524288, last.length);
        // Byte 7 of the last page must equal byte 524,295 of the source video, which checks that
        // the page holds data from the right offset.
        assertEquals(SdkBackend.videoByte(524288 + 7), last[7]);
        assertEquals(5, DownloadManager.getInstance().get("room42-user7").status);
        // The cache size counts all page files together, so it equals the whole video size.
        assertEquals(SdkBackend.VIDEO_SIZE, OkDLCore.getInstance().getCacheSize("room42-user7"));
    }

    /**
     * Logs each ProgressListener callback as a short string, appending the error message, tag or
     * info code where the callback carries one, so the test can wait on the log and report it.
     */
    private static class Recorder implements ProgressListener {
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        @Override public void onDLStart(Progress progress) { events.add("start"); }
        @Override public void onDLWaiting(Progress progress) { events.add("waiting"); }
        @Override public void onDLProgress(Progress progress) { events.add("progress"); }
        @Override public void onDLPause(Progress progress) { events.add("pause"); }
        @Override public void onDLFinish(Progress progress) { events.add("finish"); }
        @Override public void onDLError(Progress progress) { events.add("error " + progress.errorMsg); }
        @Override public void onDLItemFinish(String tag, String path) { events.add("item " + tag); }
        @Override public void onInfo(int what, String msg) { events.add("info " + what); }
        @Override public void onFetchDataSuccess(List<SessionInfo> sessionInfos, String defSession, String tag) { events.add("fetched"); }
        @Override public void onFetchDataFailed(String message) { events.add("fetch failed"); }
    }
}
