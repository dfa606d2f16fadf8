package com.zenberix.playback.model;

import com.google.gson.m_2;
import com.google.gson.v.a_2;
import com.google.gson.v.c_2;

import java.io.Serializable;

/**
 * 直播、回放回答题里一起
 */
public class PBDotModel implements Serializable {
    @c_2("second")
    public int second;//显示时间点
    @c_2(value = "title")
    public String title;
    @c_2(value = "titleType")
    public String titleType;
    @c_2("type")
    public String type;

    /**
     * Fields from here on carry serialize = false, unlike the four above.
     */
    @a_2(serialize = false)
    public boolean isHide;
    @a_2(serialize = false)
    public m_2 message;//新的消息
    /**
     * Boxed Long, so id can be null while unset.
     */
    @a_2(serialize = false)
    public Long id;
    @a_2(serialize = false)
    public float startPosition;
    @a_2(serialize = false)
    public float endPosition;
    @a_2(serialize = false)
    public String snapshotPrefix;
    @a_2(serialize = false)
    public int pointIndex;
    @a_2(serialize = false)
    public String image;
    @a_2(serialize = false)
    public String dotType;
}
