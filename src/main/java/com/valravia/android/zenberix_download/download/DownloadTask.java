/*
 * Runs one download job whose state lives in a shared Progress object. start or reconnect
 * validates parameters, records the job in DownloadManager, posts start and waiting, and queues a
 * DLRunnable wrapping this task on the dispatcher's executor. run then fetches the item list from
 * the IDLData source. For each unfinished TaskItem it issues ranged GET requests and writes each
 * response to disk page by page until every page of dlPage is marked. The post methods set the
 * status (0 start, 1 waiting, 3 paused, 4 error, 5 finished; download sets 2), persist it through
 * updateDB and call the ProgressListener on the UI thread. pause, ijkSeekPage and the reconnect
 * flags are set from other threads and read by the running loop, hence the volatile fields.
 */
package com.valravia.android.zenberix_download.download;

import android.content.ContentValues;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.valravia.android.bjlog.BJLog;
import com.valravia.android.zenberix_download.OkDLCore;
import com.valravia.android.zenberix_download.base.BaseTask;
import com.valravia.android.zenberix_download.db.DownloadManager;
import com.valravia.android.zenberix_download.listener.FetchDataListener;
import com.valravia.android.zenberix_download.listener.IDLData;
import com.valravia.android.zenberix_download.listener.ProgressListener;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.valravia.android.zenberix_download.model.TaskItem;
import com.valravia.android.zenberix_download.utils.MemorySpaceCheck;
import com.valravia.android.zenberix_download.utils.NetStateUtil;
import com.valravia.android.zenberix_download.utils.StorageUtil;
import com.valravia.android.zenberix_download.utils.ZipUtil;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.exception.OkErrorException;
import com.valravia.android.zenberix_network.request.base.Request;
import com.valravia.android.zenberix_network.response.Response;
import com.valravia.android.zenberix_network.utils.IOUtils;
import com.valravia.android.zenberix_network.utils.OkUtils;

import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.List;

/**
 * Description: 下载真正执行的逻辑
 */
public class DownloadTask extends BaseTask implements IDLTask {

    private final static String ErrorTag = "DownloadTask";

    /**
     * Returned by getProgress and passed to every listener callback, so listeners see the same
     * live object that the download thread mutates.
     */
    public Progress progress;
    /**
     * When non-empty, run refetches data even while reconnecting, requestNewData posts fetch
     * success again, and start skips handleCache.
     */
    private String playerErrorMsg;

    /**
     * Kept so pause can remove the job from the executor queue if it has not started running yet.
     */
    private Runnable dlRunnable;

    /**
     * May be null; every post method checks it only when its Runnable runs on the UI thread.
     */
    private ProgressListener progressListener;

    //用于seek,通知IJK快速移动后，分页加载
    private volatile boolean isSeek = false;
    /**
     * run resets this to -1 at each item, so any non-negative page counts as a new request; a page
     * outside the item's dlPage range is stored but ignored by the loop.
     */
    private volatile int seekPage = 0;
    /**
     * Tag of the item run is working on; seek requests carrying any other tag are dropped.
     */
    private volatile String currentTag;

    //一些标记位
    private volatile boolean interrupt = false;
    /**
     * Set by the first postError while items exist, and cleared by the next postProgress or by
     * postPause. While it is set, run switches CDN, and for non-zero cache types without a player
     * error it skips refetching data.
     */
    private volatile boolean isReconnecting = false;

    /**
     * The tag also keys this job's DownloadManager row, through updateDB and start.
     */
    public DownloadTask(String tag) {
        progress = new Progress();
        progress.tag = tag;
    }

    /**
     * Takes an existing Progress as is, keeping whatever status, sizes and item page marks it
     * already holds.
     */
    public DownloadTask(Progress progress){
        this.progress = progress;
    }

    /**
     * Moving average over the last 10 samples. Example: a buffer of [100, 200] plus 300 gives 600
     * / 3 = 200. When an 11th sample arrives the oldest is dropped. The buffer is never empty at
     * the division because a sample was just added.
     */
    private long bufferSpeed(long speed) {
        progress.speedBuffer.add(speed);
        if (progress.speedBuffer.size() > 10) progress.speedBuffer.remove(0);
        long sum = 0;
        for (Long speedUnit : progress.speedBuffer) {
            sum += speedUnit;
        }
        return sum / progress.speedBuffer.size();
    }

    /**
     * Moves currentPage to the first page still marked 0, searching forward from the current page
     * and then wrapping to 0. Example: dlPage [1,0,1,0] with currentPage 2 becomes 3, and from 3
     * with [1,0,1,1] it wraps to 1. If no page is 0, currentPage is unchanged.
     */
    private void changeCurrentPage(TaskItem taskItem) {
        for (int i = taskItem.currentPage; i < taskItem.dlPage.length; i++) {
            if (taskItem.dlPage[i] == 0) {
                taskItem.currentPage = i;
                return;
            }
        }
        for (int i = 0; i < taskItem.dlPage.length; i++) {
            if (taskItem.dlPage[i] == 0) {
                taskItem.currentPage = i;
                return;
            }
        }
    }

    /**
     * Moves the selection to the next CDN entry, wrapping from the last to the first, and returns
     * it. Example: with three entries and index 2 selected, index 0 becomes selected. Returns null
     * when the array is null or no entry is selected. A single entry is returned again.
     */
    private TaskItem.CDNInfo changeUrlFromCDNLists(TaskItem.CDNInfo[] cdnInfos) {
        for (int i = 0; cdnInfos != null && i < cdnInfos.length; i++) {
            if (cdnInfos[i].isSelect) {
                cdnInfos[i].isSelect = false;
                int nextPosition;
                if ((nextPosition = i + 1) < cdnInfos.length) {
                    cdnInfos[nextPosition].isSelect = true;
                    return cdnInfos[nextPosition];
                }else {
                    cdnInfos[0].isSelect = true;
                    return cdnInfos[0];
                }
            }
        }
        return null;
    }

    /**
     * 检测记录的任务项中是否都下载完了，可能在下载中途直接点击暂停。需要做个验证，并改变下载的状态
     */
    private boolean checkIsAllComplete() {
        // An empty item list counts as all complete.
        for (TaskItem taskItem : progress.items) if (!taskItem.isComplete) return false;
        return true;
    }

    /**
     * An item is complete only when every dlPage entry is non-zero; an empty dlPage array counts
     * as complete.
     */
    private boolean checkIsComplete(TaskItem taskItem) {
        for (int i : taskItem.dlPage) {
            if (i == 0) {
                return false;
            }
        }
        return true;
    }

    private boolean checkSize() {
        int currentSize = 0;
        for (TaskItem item : progress.items) currentSize += item.currentSize;
        return currentSize != progress.totalCurrentSize;
    }

    private RandomAccessFile createFile(TaskItem taskItem) {
        try {
            File file;
            if (taskItem.isChunk) {
                // A chunked item stores each page as its own file, named fileName plus the page
                // number, in the item folder, and absolutePath holds that folder.
                file = new File(progress.filePath + File.separator + taskItem.folder, taskItem.fileName + getCurrentItemPage(taskItem));
                taskItem.absolutePath = file.getParentFile().getAbsolutePath();
            } else {
                file = new File(progress.filePath + File.separator + taskItem.folder, taskItem.fileName);
                // A whole-file item stores one file, and absolutePath holds the file itself.
                taskItem.absolutePath = file.getAbsolutePath();
            }
            //创建文件所在的目录
            if (!file.exists()) {
                // Parent directories and the file are created only when the file is missing. An
                // existing file is reopened, and writes start at offset 0.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" makes each write of file content go synchronously to the storage device.
            return new RandomAccessFile(file, "rwd");
        } catch (IOException e) {
            e.printStackTrace();
            // The failure is reported here, and download then turns the null into an IOException
            // that run reports through postError a second time.
            postError(new OkErrorException("创建文件失败" + e.getMessage()));
        }
        return null;
    }

    private Request<File, ? extends Request> createRequest(String url) {
        // run builds one request per item and sets a fresh Range header on it before each execute.
        return OkCore.get(url);
    }

    /**
     * Writes one response body, which is one page for chunked items, then updates page marks,
     * completion and sizes, and posts progress at most every 300 ms.
     */
    private void download(InputStream inputStream, TaskItem taskItem) throws IOException {
        progress.status = 2;

        RandomAccessFile file = createFile(taskItem);
        if (file == null) {
            IOUtils.closeQuietly(inputStream);
            throw new IOException("创建文件失败");
        }
        BufferedInputStream in = new BufferedInputStream(inputStream, 8 * 1024);
        int len;
        int writeLen = 0;
        byte[] buffer = new byte[8 * 1024];

        try {
            while ((len = in.read(buffer)) != -1) {
                file.write(buffer, 0, len);
                // On interrupt it returns after the finally closes the streams, skipping the size
                // and page-mark updates, so the page stays 0 and is fetched again later.
                if (interrupt) return;
                writeLen += len;
            }
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(file);
            IOUtils.closeQuietly(inputStream);
        }
        taskItem.currentSize += writeLen;
        // The page is marked only when its file exists on disk, which createFile has just ensured.
        savePageOrder(taskItem);
        if (checkIsComplete(taskItem)) {
            if (taskItem.isCompress) {
                // A compressed item is unpacked from absolutePath once all its pages are in, with
                // no callback.
                unZip(taskItem, null);
            }

            taskItem.isComplete = true;
        } else {
            // Otherwise it moves on to the next missing page so the run loop requests a new range.
            if (!taskItem.isComplete) changeCurrentPage(taskItem);
        }

        progress.totalCurrentSize += writeLen;
        progress.tempSize += writeLen;
        long currentTime = SystemClock.elapsedRealtime();
        // Throttles refreshes to one per 300 ms, but always refreshes when the total reaches 100%.
        if ((currentTime - progress.lastRefreshTime >= 300L) ||  //时间戳不能频繁刷新
                (progress.totalCurrentSize == progress.totalSize)) {              //100%结束之前一定要刷新一次
            long useTime = currentTime - progress.lastRefreshTime;
            // Guards the division when two refreshes land in the same millisecond.
            if (useTime == 0) useTime = 1;
            // Bytes per second. Example: 150000 bytes over 300 ms gives 150000 * 1000 / 300 =
            // 500000.
            long speed = progress.tempSize * 1000 / useTime;
            progress.speed = bufferSpeed(speed);
            progress.lastRefreshTime = currentTime;
            progress.tempSize = 0;
            postProgress(progress);
        }
    }

    private String findDefSession(Progress progress) {
        if (progress.sessionInfos == null || progress.sessionInfos.size() == 0) {
            return "";
        }
        for (SessionInfo sessionInfo : progress.sessionInfos) {
            if (!TextUtils.isEmpty(progress.defSession) && progress.defSession.equals(sessionInfo.sessionId)) {
                return progress.defSession;
            }
        }
        return progress.sessionInfos.get(0).sessionId;

    }

    /**
     * Replays completion for a job already at status 5. It fills missing session fields, posts
     * fetch success, posts an item finish for each complete item, then posts and persists finish
     * again.
     */
    private void finishRun() {
        BJLog.d("download complete finish run");
        if (progressListener != null) {
            for (SessionInfo sessionInfo : progress.sessionInfos) {
                if (TextUtils.isEmpty(sessionInfo.userId)) {
                    sessionInfo.userId = progress.userId;
                }
                if (TextUtils.isEmpty(sessionInfo.tag)) {
                    sessionInfo.tag = progress.tag;
                }
                sessionInfo.fileFolder = progress.filePath;
            }
            postFetchDataSuccess();
        }
        for (TaskItem taskItem : progress.items) {
            if (taskItem.isComplete) {
                // The reported path is the parent of absolutePath.
                postItemFinish(taskItem.tag, new File(taskItem.absolutePath).getParentFile().getPath());
            }
        }
        postFinish(progress);
    }

    /**
     * Inclusive last byte of the range for the current page. Example: totalSize 600000, chunkSize
     * 262144, page 2 gives 3 * 262144 - 1 = 786431, clamped to 599999.
     */
    private long getEndPosition(TaskItem taskItem) {
        if (taskItem.isChunk) {
            if (taskItem.totalSize < taskItem.chunkSize) {
                return taskItem.totalSize - 1;
            }
            long end = (taskItem.currentPage + 1) * taskItem.chunkSize - 1;
            if (end >= taskItem.totalSize - 1) end = taskItem.totalSize - 1;
            return end;
        } else {
            return taskItem.totalSize - 1;
        }
    }

    private long getExpectFileLength(long totalSize, int currentPage) {
        if (currentPage < totalSize / 262144L) {
            return 262144L;
        } else {
            return totalSize - ((currentPage - 1) * 262144);
        }
    }

    /**
     * 最先调用 计算下载总进度所需大小 需先获取data数据并赋值items对象
     */
    private void getProgressTotalSize(List<TaskItem> items) {
        // Reset first so that a refetch does not add to the previous total.
        progress.totalSize = 0;
        for (TaskItem taskItem : items) {
            progress.totalSize += taskItem.totalSize;
        }
    }

    /**
     * Example: page 2 with chunkSize 262144 starts at 524288. An item no larger than one chunk
     * always starts at 0.
     */
    private long getStartPosition(TaskItem taskItem) {
        if (taskItem.isChunk) {
            if (taskItem.totalSize <= taskItem.chunkSize) {
                return 0;
            } else {
                return taskItem.currentPage * taskItem.chunkSize;
            }
        } else {
            // A whole-file item resumes from the bytes it has already counted.
            return taskItem.currentSize;
        }
    }

    /**
     * Fills folder, user and tag on the default session, or on the first session when no default
     * is set or it is not found, making that session the default. sessionInfos must be non-empty,
     * which start checks.
     */
    private void handleCache(){
        if(!TextUtils.isEmpty(progress.defSession)){
            boolean haveDefSession = false;
            for(int i = 0; i < progress.sessionInfos.size(); i++){
                SessionInfo info = progress.sessionInfos.get(i);
                // A match at index 0 is skipped here and falls to the fallback below, which fills
                // the same entry.
                if(info != null && info.sessionId.equals(progress.defSession) && i != 0){
                    info.fileFolder = progress.filePath;
                    info.userId = progress.userId;
                    info.tag = progress.tag;
                    haveDefSession = true;
                    break;
                }
            }
            if(!haveDefSession){
                progress.sessionInfos.get(0).fileFolder = progress.filePath;
                progress.sessionInfos.get(0).userId = progress.userId;
                progress.sessionInfos.get(0).tag = progress.tag;
                progress.defSession = progress.sessionInfos.get(0).sessionId;
            }
        }else{
            progress.sessionInfos.get(0).userId = progress.userId;
            progress.sessionInfos.get(0).fileFolder = progress.filePath;
            progress.sessionInfos.get(0).tag = progress.tag;
            progress.defSession = progress.sessionInfos.get(0).sessionId;
        }
        postFetchDataSuccess();
    }

    private void postError(final Throwable e) {
        // The reconnect notice goes out once per failure streak; postProgress later announces
        // success and clears the flag.
        if (!isReconnecting && progress.items != null) {
            postInfo(1001, "正在尝试重连...");
            isReconnecting = true;
        }
        progress.status = 4;
        progress.speed = 0;
        progress.errorMsg = e.getMessage();
        // The error status and message are persisted before the listener hears of it.
        updateDB();
        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) progressListener.onDLError(progress);
            }
        });
    }

    private void postErrorToFile(final Throwable e) {
        progress.status = 4;
        progress.speed = 0;
        progress.errorMsg = e.getMessage();
        updateDB();
    }

    private void postFetchDataFailed(final String message) {
        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onFetchDataFailed(message);
                }
            }
        });
    }

    private void postFetchDataSuccess() {
        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    // The fields are read when this Runnable runs on the UI thread, not when it is
                    // posted.
                    progressListener.onFetchDataSuccess(progress.sessionInfos, progress.defSession, progress.tag);
                }
            }
        });
    }

    private void postFinish(final Progress progress) {
        // Callers pass the task's own progress, so updateDB persists this same object.
        progress.status = 5;
        progress.speed = 0;
        updateDB();

        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) progressListener.onDLFinish(progress);
            }
        });
    }

    private void postInfo(final int what, final String msg) {
        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onInfo(what, msg);
                }
            }
        });
    }

    private void postItemFinish(final String tag, final String path) {
        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) progressListener.onDLItemFinish(tag, path);
            }
        });
    }

    private void postPause(final Progress progress) {
        progress.status = 3;
        progress.speed = 0;
        // Clearing both flags lets a later start or reconnect begin without a pending pause or
        // reconnect state.
        interrupt = false;
        isReconnecting = false;
        updateDB();

        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) progressListener.onDLPause(progress);
            }
        });
    }

    private void postProgress(final Progress progress) {
        // A progress post after errors means data is flowing again, so the reconnect-success
        // notice is sent once here.
        if (isReconnecting) {
            postInfo(1002, "重连成功");
            isReconnecting = false;
        }

        updateDB();

        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) progressListener.onDLProgress(progress);
            }
        });
    }

    private void postStart() {
        // start and reconnect call this and then postWaiting, so listeners see onDLStart then
        // onDLWaiting, and status ends at 1.
        progress.status = 0;
        updateDB();

        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) progressListener.onDLStart(progress);
            }
        });
    }

    private void postWaiting() {
        progress.status = 1;
        progress.speed = 0;

        updateDB();

        OkUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) progressListener.onDLWaiting(progress);
            }
        });
    }

    private boolean requestNewData() {
        BJLog.d("requestNewData");
        try {
            // The source supplies the items and can report failure through the callback, which
            // posts both an error and a fetch failure. Any thrown exception also aborts the run.
            progress.items = progress.dlData.getDLData(progress, false, new FetchDataListener() {
                @Override
                public void fetchDataFailed(String errorInfo) {
                    postError(new OkErrorException(errorInfo));
                    postFetchDataFailed(errorInfo);

                }
            });
        } catch (Exception e) {
            postError(new OkErrorException("内部错误，请删除后重新下载"));
            return false;
        }
        if (progressListener != null) {
            // Empty items or sessions are treated as failure only when a listener is registered.
            if (progress.items == null || progress.items.size() <= 0
                    || progress.sessionInfos == null || progress.sessionInfos.size() <= 0) {
                if (!isReconnecting) {
                    postError(new OkErrorException("获取播放信息失败"));
                }
                postFetchDataFailed("当前环境无可播放课节，请检查。");
                return false;
            } else {
                BJLog.d("errorMsg = " + playerErrorMsg);
                //播放器出现问题，刷新数据
                if ((!isReconnecting && !progress.haveReq) ||
                        !TextUtils.isEmpty(playerErrorMsg)) {
                    postFetchDataSuccess();
                }
            }
        }
        // Totals are recomputed from the fresh item list on every fetch.
        if (progress.items != null) getProgressTotalSize(progress.items);
        return true;
    }

    private void resetItem(TaskItem taskItem) {
        //更新进度，和下载进度
        progress.totalCurrentSize -= OkDLCore.getInstance().deleteLocalFile(taskItem);

        taskItem.currentPage = 0;
        taskItem.currentSize = 0;
        for (int i = 0; i < taskItem.dlPage.length; i++) {
            if (taskItem.dlPage[i] == 1) {
                taskItem.dlPage[i] = 0;
            }
        }
    }

    /**
     * 检测分页请求是否下载已下载的
     *
     * @param task TaskItem
     */
    private void savePageOrder(TaskItem task) {
        if (task == null) {
            return;
        }
        int currentPage = getCurrentItemPage(task);
        // An out-of-range current page is left unmarked.
        if (currentPage >= task.dlPage.length) {
            return;
        }
        if (task.dlPage[currentPage] != 0) {
            // 该分页已标记过
            return;
        }
        File pageFile;
        if (task.isChunk) {
            // absolutePath is the chunk folder here, so the page file is rebuilt as folder plus
            // fileName plus the page number.
            pageFile = new File(task.absolutePath, task.fileName + getCurrentItemPage(task));
        } else {
            pageFile = new File(task.absolutePath);
        }
        if (pageFile.exists()) {
            task.dlPage[getCurrentItemPage(task)] = 1;
        }

    }

    private void unZip(TaskItem item, ZipUtil.UnZipCallBack callBack) {
        ZipUtil.unZip(item.absolutePath, callBack);
    }

    private void updateDB() {
        ContentValues contentValues = Progress.buildUpdateContentValues(progress);
        // Rows are matched by the job tag.
        DownloadManager.getInstance().update(contentValues, progress.tag);
    }

    /**
     * Returns true when the job must not run, posting the reason as an error. As a side effect it
     * fills a default filePath under the storage directory, then the user id, then the tag.
     */
    private boolean validateParams() {
        if (progress != null) {
            if (TextUtils.isEmpty(progress.userId)) {
                postError(new OkErrorException("用户id为空"));
                return true;
            }
            if (progress.dlData == null) {
                postError(new OkErrorException("内部错误，请删除后重新下载"));
                return true;
            }
            // At least 100 MB (100 * 1024 * 1024 bytes) of free storage is required.
            if (MemorySpaceCheck.getSDAvailableSize() < 100 * 1024 * 1024){
                postError(new OkErrorException("存储空间不足,请先清理"));
                return true;
            }
            if (TextUtils.isEmpty(progress.filePath)) {
                progress.filePath = StorageUtil.getSaveDirector(OkCore.getInstance().getContext()) +
                        File.separator + progress.userId + File.separator + progress.tag;
            }
        } else {
            return true;
        }
        return false;
    }


    @Override
    public IDLTask defSession(String defSession) {
        progress.defSession = defSession;
        return this;
    }

    @Override
    public IDLTask extra(String extra) {
        progress.extra = extra;
        return this;
    }

    @Override
    public IDLTask filePath(String filePath) {
        progress.filePath = filePath;
        return this;
    }

    @Override
    public int getCurrentItemPage(TaskItem taskItem) {
        // Used for chunk file names and page marks, so both follow currentPage.
        return taskItem.currentPage;
    }

    @Override
    public long getCurrentSize() {
        // Returns 0 when there is no progress.
        return progress == null ? 0 : progress.totalCurrentSize;
    }

    @Override
    public Serializable getExtra() {
        if (progress != null) {
            return progress.extra;
        }
        return null;
    }

    @Override
    public Progress getProgress() {
        return progress;
    }

    @Override
    public ProgressListener getProgressListener() {
        return progressListener;
    }

    @Override
    public String getTag() {
        if (progress != null) {
            return progress.tag;
        }
        return null;
    }

    @Override
    public long getTotalSize() {
        return progress == null ? 0 : progress.totalSize;
    }

    @Override
    public void ijkSeekPage(String tag, int page) {
        if (isReconnecting) {
            // A seek during a failure streak first queues a fresh run through reconnect.
            reconnect();
        }
        //在Seek过程中不接受新的Seek请求且seekPage和当前Seek Page页相同
        if (!isSeek && page != seekPage && tag.equals(currentTag)) {
            isSeek = true;
            seekPage = page;
        }
    }

    @Override
    public IDLTask isCache(boolean isCache) {
        //单次下载任务类型一旦设置无法更改
        if (progress.cacheType != DLConstants.DLCacheType.DOWNLOAD.getType()) {
            progress.cacheType = isCache ? DLConstants.DLCacheType.CACHE.getType() : DLConstants.DLCacheType.DOWNLOAD.getType();
        }
        return this;
    }

    @Override
    public void pause() {
        // A task still queued is removed and paused at once when waiting (status 1). A running
        // task (status 2), or a waiting one whose run has begun, is only flagged, and the run
        // loop posts the pause when it checks the flag.
        boolean removed = DLExecuteDispatcher.getInstance().executorService().remove(dlRunnable);
        if (progress.status == 1 && removed) {
            postPause(progress);
        } else if (progress.status == 2 || progress.status == 1) {
            interrupt = true;
            progress.speed = 0;
            // This status change stays in memory only until run sees the flag and postPause
            // persists it.
            progress.status = 3;
        }
    }

    @Override
    public IDLTask playerErrorMsg(String errorMsg) {
        playerErrorMsg = errorMsg;
        return this;
    }

    @Override
    public void reconnect() {
        // Same as start, except that it does not answer from cached sessions or set haveReq.
        if (validateParams()) return;
        if (progress.status == 0 || progress.status == 3 || progress.status == 4) {
            if(DownloadManager.getInstance().get(progress.tag) == null){
                DownloadManager.getInstance().insert(progress);
            }
            postStart();
            postWaiting();
            dlRunnable = new DLRunnable(this);
            DLExecuteDispatcher.getInstance().executorService().execute(dlRunnable);
        } else if (progress.status == 5) {
            // A finished job is not downloaded again; its completion callbacks are replayed.
            finishRun();
        }
    }

    @Override
    public IDLTask register(ProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    @Override
    public void run() {
        BJLog.d(" is isReconnecting = " + isReconnecting + "error msg = " + playerErrorMsg);
        // Data is refetched unless this is a reconnect for a non-zero cache type with no player
        // error, in which case the item list already held is reused.
        if (!(isReconnecting && progress.cacheType != 0 && TextUtils.isEmpty(playerErrorMsg))) {
            if (!requestNewData()) return;
        }
        if (interrupt) {
            postPause(progress);
            return;
        }

        if (progress.items == null) {
            postError(new OkErrorException("下载信息不存在"));
            return;
        }

        final List<TaskItem> taskItems = progress.items;

        for (TaskItem taskItem : taskItems) {
            if (interrupt) break;
            currentTag = taskItem.tag;
            // Seek state belongs to one item, so it is cleared before each item starts.
            seekPage = -1;
            isSeek = false;
            if (taskItem.isChunk) {
                // A missing chunk size defaults to 262144 bytes. Example: totalSize 600000 gives 2
                // full pages plus a remainder of 75712, so totalPage is 3.
                taskItem.chunkSize = taskItem.chunkSize <= 0 ? 262144L : taskItem.chunkSize;
                long totalSizeRemainder = taskItem.totalSize % taskItem.chunkSize;
                long tempPageSize = taskItem.totalSize / taskItem.chunkSize;
                taskItem.totalPage = (int) (totalSizeRemainder == 0 ? tempPageSize : tempPageSize + 1);
            }
            if (taskItem.isComplete) continue;
            if (TextUtils.isEmpty(taskItem.url)) {
                postError(new OkErrorException("下载连接为空"));
                break;
            }

            // Only a reconnect with the network up switches to the next CDN URL; an entry with an
            // empty URL keeps the old one.
            if (isReconnecting && NetStateUtil.isConnect(OkCore.getInstance().getContext())) {
                TaskItem.CDNInfo cdnInfo= changeUrlFromCDNLists(taskItem.cdnLists);
                // With no CDN to switch to, the item loop stops after posting an error.
                if(cdnInfo == null){
                    postError(new OkErrorException("无可用线路"));
                    break;
                }
                postInfo(-10000,"正在为您优化线路 -> " + cdnInfo.cdn);
                if(!TextUtils.isEmpty(cdnInfo.url))  taskItem.url = cdnInfo.url;
                Log.e("BJNetWork", "reconnect url -> " + taskItem.url);
            }

            Request<File, ? extends Request> request = createRequest(taskItem.url);
            // Each pass fetches one range, and the loop ends when the item completes or a pause is
            // flagged.
            while (!taskItem.isComplete && !interrupt) {
                //分片请求下载文件需要设置Range这里做Seek处理
                if (isSeek && seekPage >= 0 && seekPage < taskItem.dlPage.length) {
                    // If the seek target is already downloaded and currentPage is in range, it
                    // moves to the next missing page instead; otherwise it jumps to the target
                    // page.
                    if (!(taskItem.currentPage >= taskItem.dlPage.length || taskItem.dlPage[seekPage] != 1)) {
                        changeCurrentPage(taskItem);
                    } else {
                        taskItem.currentPage = seekPage;
                    }
                    isSeek = false;
                }
                // HTTP byte ranges are inclusive at both ends, which matches getEndPosition
                // returning the last byte.
                request.headers("Range", "bytes="
                        + getStartPosition(taskItem)
                        + "-"
                        + getEndPosition(taskItem));

                Response<File> response = request.execute();
                if (response == null) {
                    postError(new OkErrorException("连接请求结果为空"));
                    return;
                }
                if (response.getThrowable() != null) {
                    postError(response.getThrowable());
                    return;
                }
                // These codes abort the whole run after closing the body; any other code is
                // treated as data.
                if (response.code() == 403 || response.code() == 404 || response.code() >= 500) {
                    IOUtils.closeQuietly(response.getRealResponse().body());
                    postError(new OkErrorException("http response code equals 403 or 404 or 500"));
                    return;
                }
                ResponseBody responseBody = response.getRealResponse().body();

                if (responseBody == null) {
                    postError(new OkErrorException("response body is null"));
                    return;
                }
                try {
                    // Any failure while writing ends the run with an error; pages already marked
                    // stay marked for the next attempt.
                    download(responseBody.byteStream(), taskItem);
                } catch (Exception e) {
                    e.printStackTrace();
                    postError(e);
                    return;
                }
            }
        }
        if (interrupt) {
            // A pause flagged at any point is reported here, after the loops exit.
            postPause(progress);
        } else if (progress.status == 2 || progress.status == 1) {
            // Status can still be 1 when every item was already complete, because only download
            // sets 2.
            if (progress.totalCurrentSize == progress.totalSize || checkIsAllComplete()) {
                progress.status = 5;
                // The total is snapped to the full size so listeners see exactly 100%.
                progress.totalCurrentSize = progress.totalSize;
                postFinish(progress);
            }
        }
    }

    @Override
    public IDLTask setDataSource(IDLData dlData) {
        this.progress.dlData = dlData;
        return this;
    }

    @Override
    public void start() {
        if (validateParams()) return;
        // Only a new, paused or failed job is queued; a waiting or running job is left as is.
        if (progress.status == 0 || progress.status == 3 || progress.status == 4) {
            if(DownloadManager.getInstance().get(progress.tag) == null){
                DownloadManager.getInstance().insert(progress);
            }
            postStart();
            postWaiting();
            dlRunnable = new DLRunnable(this);
            BJLog.d("start");
            // With items and sessions already loaded and no player error, the sessions are
            // answered from cache at once, and haveReq stops requestNewData from announcing them
            // again.
            if(progress.items != null) {
                boolean haveSessions = progress.sessionInfos != null && progress.sessionInfos.size() > 0;
                if (haveSessions && TextUtils.isEmpty(playerErrorMsg)) {
                    progress.haveReq = true;
                    handleCache();
                }
            }
            // The run itself happens on the dispatcher's executor, not on the caller's thread.
            DLExecuteDispatcher.getInstance().executorService().execute(dlRunnable);
        } else if (progress.status == 5) {
            finishRun();
        }
    }

    @Override
    public IDLTask title(String title) {
        progress.title = title;
        return this;
    }

    @Override
    public IDLTask userId(String userId) {
        progress.userId = userId;
        return this;
    }
}
