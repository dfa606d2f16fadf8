/*
 * Holds one picked picture or video as plain serializable fields, filled either through the
 * six-argument constructor or one setter at a time. isVideo and isGif classify it by its MIME
 * type. Equality and hashing go by path alone, so two instances for the same file match in sets
 * and lists whatever their other fields hold.
 */
package com.netease.nim.uikit.common.media.model;

import java.io.Serializable;

/**
 * A picture or video picked from the device.
 */
public class GLImage implements Serializable {
    private long id;
    private String name;
    private String path;
    private long size;
    private int width;
    private int height;
    private String mimeType;
    private long addTime;
    private long duration;

    public GLImage() {
    }

    public GLImage(String path, String name, long size, int width, int height, String mimeType) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * True for any MIME type that starts with "video", such as "video/mp4"; a null type gives
     * false.
     */
    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * Checks only the end of the MIME type, so "image/gif" gives true; a null type gives false.
     */
    public boolean isGif() {
        return mimeType != null && mimeType.endsWith("gif");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GLImage)) {
            return false;
        }
        GLImage other = (GLImage) o;
        // Two distinct instances that both have a null path are not equal; an instance still
        // equals itself through the identity check above.
        return path != null && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the path only, with 0 for a null path.
        return path == null ? 0 : path.hashCode();
    }
}
