/*
 * Wraps a response with an int code, a msg, and a data object whose section_list key yields a
 * SectionItem array.
 */
package com.zenberix.wzzbvideoplayer.bean;

import com.google.gson.annotations.SerializedName;

public class SectionListData {

    public int code;

    public String msg;

    public SectionList data;

    public static class SectionList {
        @SerializedName("section_list")
        public SectionItem[] sectionList;
    }
}
