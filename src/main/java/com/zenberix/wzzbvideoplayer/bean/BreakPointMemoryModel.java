/*
 * Stores a saved playback position and duration under a string key. Equality and hashing use only
 * key, so two models with the same key and different positions count as the same entry.
 */
package com.zenberix.wzzbvideoplayer.bean;

public class BreakPointMemoryModel {
    public String key;
    public int pos;
    public int duration;

    public BreakPointMemoryModel(String key, int pos, int duration) {
        this.key = key;
        this.pos = pos;
        this.duration = duration;
    }

    @Override
    public boolean equals(Object obj) {
        // A plain String argument is compared directly with key, so a model equals its own key
        // string; any other argument type returns false.
        if (obj instanceof String) {
            return key.equals(obj);
        } else if (obj instanceof BreakPointMemoryModel) {
            return key.equals(((BreakPointMemoryModel) obj).key);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The hash covers only key, matching equals, so later changes to pos or duration do not
        // move an entry inside a hash-based collection.
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString() {
        return "BreakPointMemoryModel{" +
                "videoId=" + key +
                ", pos=" + pos +
                ", duration=" + duration +
                '}';
    }
}
