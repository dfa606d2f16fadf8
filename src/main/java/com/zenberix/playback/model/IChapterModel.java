/*
 * Describes one chapter: a title, an index, and a settable list of video parameter entries that
 * PlaybackSDKUI flattens when chapters are set.
 */
package com.zenberix.playback.model;

import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;

import java.util.List;

public interface IChapterModel {
    List<IVideoInfoParams> getParamsLists();

    void setParamsLists(List<IVideoInfoParams> paramsList);

    String getTitle();

    int getIndex();
}
