/*
 * Serves a fixed list of direct stream items, one per definition, with no network calls or
 * listener events. make() collects the items' definitions, chooses the current one, then sets the
 * path to the URL of the stream with that definition; switchDefinition repeats the last step for a
 * caller-chosen definition. Before make() the path is null and the definition UNKNOWN.
 */
package com.zenberix.wzzbvideoplayer.playerdatasource;

import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.bean.DirectStreamItem;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.listeners.OnDataSourceStateChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * packageName：com.zenberix.wzzbvideoplayer.playerdatasource
 **/
public class DirectStreamsDataSource implements DataSource {

    private List<VideoDefinition> definitions = new ArrayList<>();
    private List<DirectStreamItem> streams;
    private String path;
    private VideoDefinition currentDefinition = VideoDefinition.UNKNOWN;
    private Iterable<VideoDefinition> preferredDefinitions;

    public DirectStreamsDataSource(List<DirectStreamItem> streams) {
        this.streams = streams;
    }

    private void fillDefinitions() {
        // A null stream list leaves the definitions from any earlier make() in place; an empty
        // list clears them.
        if (streams != null) {
            definitions.clear();
            for (DirectStreamItem item : streams
            ) {
                definitions.add(item.definition);
            }
        }
    }

    private void makeCurrentDefinition() {
        // Defaults to the first stream's definition, or null when there are no streams. The first
        // preferred definition found among the collected definitions then overrides it, so
        // fillDefinitions must run first; e.g. streams [HD, SD] with preferences [_720P, SD] give
        // SD.
        currentDefinition = streams != null && streams.size() > 0 ? streams.get(0).definition : null;
        if (preferredDefinitions != null && preferredDefinitions.iterator().hasNext()) {
            for (VideoDefinition videoDefinition : preferredDefinitions) {
                if (definitions.contains(videoDefinition)) {
                    currentDefinition = videoDefinition;
                    return;
                }
            }
        }
    }

    /**
     * When no stream has the definition, including a null one, path keeps its previous value.
     */
    private void makePathByDefinition(VideoDefinition currentDefinition) {
        if (streams == null) return;
        // the last stream with a matching definition wins
        for (DirectStreamItem item : streams
        ) {
            if (item.definition == currentDefinition) {
                path = item.path;
            }
        }

    }

    @Override
    public void fillCustomInfo(CustomParams customParams) {

    }

    @Override
    public VideoDefinition getCurrentDefinition() {
        return currentDefinition;
    }

    @Override
    public List<VideoDefinition> getDefinitionList() {
        return definitions;
    }

    @Override
    public String getUrl() {
        return path;
    }

    @Override
    public String getVideoCdn() {
        return null;
    }

    @Override
    public void make() {
        fillDefinitions();
        makeCurrentDefinition();
        makePathByDefinition(currentDefinition);
    }


    @Override
    public void setDataSourceReadyListener(OnDataSourceStateChangeListener l) {
    }

    @Override
    public void release() {

    }

    @Override
    public boolean switchCDN() {
        return false;
    }

    @Override
    public boolean switchDefinition(VideoDefinition videoDefinition) {
        // Returns true without checking that any stream carries the definition; in that case only
        // currentDefinition changes and the path stays as before.
        this.currentDefinition = videoDefinition;
        makePathByDefinition(currentDefinition);
        return true;
    }

    @Override
    public boolean isDirectStreaming() {
        return true;
    }

    @Override
    public void retry() {

    }

    @Override
    public void setPreferredDefinitions(Iterable<VideoDefinition> preferredDefinitions) {
        this.preferredDefinitions = preferredDefinitions;
    }
}
