package com.valravia.android.zenberix_download.model;

import java.io.Serializable;

/**
 * One file of a task. A chunked file is fetched in pages of chunkSize bytes (dlPage[i] is 1 once page
 * i is on disk, each page its own file fileName+i); a plain file is fetched from currentSize on. A
 * compressed file is unzipped when complete. cdnLists are the other hosts of the file, tried in turn
 * after a failure.
 */
public class TaskItem implements Serializable {
    public String tag;
    public String url;
    public String fileName;
    public String folder = "";
    public String absolutePath;
    public boolean isChunk;
    public boolean isCompress;
    public boolean isComplete;
    public long chunkSize;
    public long totalSize;
    public long currentSize;
    public int currentPage;
    public int totalPage;
    public int[] dlPage = new int[0];
    public CDNInfo[] cdnLists;

    public static class CDNInfo implements Serializable {
        public String cdn;
        public String url;
        public boolean isSelect;
    }
}
