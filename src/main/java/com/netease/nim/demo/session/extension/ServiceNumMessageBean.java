/*
 * Data holder that fastjson fills from a service-number message: an entryList whose entries carry
 * image, title, summary, post and original link, resource id and display order. Keep stops code
 * shrinking from renaming or removing the classes and members, whose names must match the JSON
 * keys. Both classes are Serializable, so instances can be written with Java serialisation.
 */
package com.netease.nim.demo.session.extension;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class ServiceNumMessageBean implements Serializable {
    /**
     * Public and starts empty, so getEntryList is non-null unless the JSON sets entryList to null.
     * Entries keep their JSON order, and displayOrder is not used to sort them here.
     */
    public ArrayList<PicturesMessageBean> entryList = new ArrayList();

    public ArrayList<PicturesMessageBean> getEntryList() {
        return entryList;
    }

    @Keep
    public static class PicturesMessageBean implements Serializable {
        private String serviceNumberImCode;
        private String picUrl;
        private String title;
        private String summary;
        private String postUrl;
        private String resourceId;

        private int displayOrder;
        private String originalLink;


        /**
         * Lets fastjson create an entry and then fill it through the setters.
         */
        public PicturesMessageBean() {
        }

        /**
         * Leaves resourceId null and displayOrder 0.
         */
        public PicturesMessageBean(String serviceNumberImCode, String picUrl, String title,
                                   String summary, String postUrl, String originalLink){
            this.serviceNumberImCode = serviceNumberImCode;
            this.picUrl = picUrl;
            this.title = title;
            this.summary = summary;
            this.postUrl = postUrl;
            this.originalLink = originalLink;
                }

        @Override
        public String toString(){
            // Debug text only. resourceId and displayOrder are printed without quotes, unlike the
            // other fields.
            return "PicturesMessageBean{" +
                    "serviceNumberImCode='" + serviceNumberImCode + '\'' +
                    ", picUrl='" + picUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", summary='" + summary + '\'' +
                    ", postUrl='" + postUrl + '\'' +
                    ", resourceId=" + resourceId +
                    ", displayOrder=" + displayOrder +
                    ", originalLink='" + originalLink + '\'' +
                    '}';
        }


        public int getDisplayOrder() {
            return displayOrder;
        }

        public String getOriginalLink() {
            return originalLink;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getPostUrl() {
            return postUrl;
        }

        public String getResourceId() {
            return resourceId;
        }

        public String getServiceNumberImCode() {
            return serviceNumberImCode;
        }

        public String getSummary() {
            return summary;
        }

        public String getTitle() {
            return title;
        }

        public void setDisplayOrder(int displayOrder) {
            this.displayOrder = displayOrder;
        }

        public void setOriginalLink(String originalLink) {
            this.originalLink = originalLink;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public void setPostUrl(String postUrl) {
            this.postUrl = postUrl;
        }

        public void setResourceId(String resourceId) {
            this.resourceId = resourceId;
        }

        public void setServiceNumberImCode(String serviceNumberImCode) {
            this.serviceNumberImCode = serviceNumberImCode;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
