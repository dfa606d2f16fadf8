/*
 * Plain mutable holder for one link entry: the link, a picture URL, a service-number IM code, a
 * display order and a title, each read and written through its own getter and setter.
 */
package com.netease.nim.uikit.business.search.data;

import androidx.annotation.Keep;

/**
 * Keep stops code shrinking from removing or renaming this class, so it stays usable when it is
 * filled by reflection.
 */
@Keep
public class LinkInfoBean {
    /**
     * String fields start as "" and the order starts at 0, so getters return empty values until a
     * setter runs; setters store whatever they get, null included.
     */
    private String originalLink = "";
    private String picUrl = "";
    private String serviceNumberImCode = "";
    private int displayOrder = 0;
    private String title = "";

    public LinkInfoBean() {

    }

    public String getOriginalLink() {
        return originalLink;
    }

    public void setOriginalLink(String originalLink) {
        this.originalLink = originalLink;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getServiceNumberImCode() {
        return serviceNumberImCode;
    }

    public void setServiceNumberImCode(String serviceNumberImCode) {
        this.serviceNumberImCode = serviceNumberImCode;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
