/*
 * Holds a serializable list of workbench applications: a flat list of frequently used items, and a
 * list of groups that each carry their own public items. Both kinds of list hold the same Item
 * type. Every list field starts as an empty ArrayList, so a getter returns an empty list rather
 * than null unless a setter has stored null. Getters return the stored lists themselves and
 * setters keep the caller's list, so changes made on either side are seen by the other. @Keep asks
 * code shrinking to keep these classes and their members with their names.
 */
package com.ixtavan.ei.workbench.data.vo;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class WorkbenchApplicationList implements Serializable {

    /**
     * Starts empty so callers can iterate it at once. setFrequentApplicationList swaps in the
     * caller's list by reference.
     */
    private ArrayList<Item> frequentApplicationList = new ArrayList<>();

    /**
     * Returns the live field, which is declared further down next to its setter. Adding to or
     * removing from the returned list changes this object.
     */
    public ArrayList<GroupItem> getApplicationGroupList() {
        return applicationGroupList;
    }

    public ArrayList<Item> getFrequentApplicationList() {
        return frequentApplicationList;
    }

    /**
     * One named group of applications. The number is kept alongside the name, and the items sit in
     * publicApplicationList.
     */
    @Keep
    public static class GroupItem implements Serializable {
        /**
         * Defaults to the empty string rather than null, so toString prints name='' until a name
         * is set.
         */
        private String name = "";
        private long number;
        private ArrayList<Item> publicApplicationList = new ArrayList<>();

        public String getName() {
            return name;
        }

        public long getNumber() {
            return number;
        }

        public ArrayList<Item> getPublicApplicationList() {
            return publicApplicationList;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNumber(long number) {
            this.number = number;
        }

        /**
         * Stores the given list itself. Passing null makes getPublicApplicationList return null.
         */
        public void setPublicApplicationList(ArrayList<Item> publicApplicationList) {
            this.publicApplicationList = publicApplicationList;
        }

        @Override
        public String toString() {
            return "GroupItem{" +
                    "number=" + number +
                    ", name='" + name + '\'' +
                    ", publicApplicationList=" + publicApplicationList +
                    '}';
        }
    }

    /**
     * Declared after the nested class but still initialised before any constructor body runs. No
     * other field depends on it, so its position has no effect.
     */
    private ArrayList<GroupItem> applicationGroupList = new ArrayList<>();

    public void setApplicationGroupList(ArrayList<GroupItem> applicationGroupList) {
        this.applicationGroupList = applicationGroupList;
    }

    public void setFrequentApplicationList(ArrayList<Item> frequentApplicationList) {
        this.frequentApplicationList = frequentApplicationList;
    }

    /**
     * A single application entry. The same type is used both in the frequent list and inside each
     * group's public list.
     */
    @Keep
    public static class Item implements Serializable {
        private long number;
        private String name;//应用名称
        private String description;//应用描述
        private String appAddress;//应用地址
        private String linkAddress;//应用链接地址
        private String avatar;//应用图标
        private long groupNumber;//所属分组id
        private int platform;//应用平台
        private int openMode;//打开模式
        /**
         * Read only through needRequestId and toString. It keeps its default of 0 unless filled in
         * by some means other than the setters shown.
         */
        private int requestId;//权限码 1需要
        private String appCode;//应用信息码

        public String getAppAddress() {
            return appAddress;
        }

        public String getAppCode() {
            return appCode;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDescription() {
            return description;
        }

        public long getGroupNumber() {
            return groupNumber;
        }

        public String getLinkAddress() {
            return linkAddress;
        }

        public String getName() {
            return name;
        }

        public long getNumber() {
            return number;
        }

        public int getOpenMode() {
            return openMode;
        }

        public int getPlatform() {
            return platform;
        }

        /**
         * True only for the exact value 1. For example, 0 (the default) or 2 both give false.
         */
        public boolean needRequestId() {
            return requestId == 1;
        }

        public void setAppAddress(String appAddress) {
            this.appAddress = appAddress;
        }

        public void setAppCode(String appCode) {
            this.appCode = appCode;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setGroupNumber(long groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setLinkAddress(String linkAddress) {
            this.linkAddress = linkAddress;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNumber(long number) {
            this.number = number;
        }

        public void setOpenMode(int openMode) {
            this.openMode = openMode;
        }

        public void setPlatform(int platform) {
            this.platform = platform;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "number=" + number +
                    ", name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    ", appAddress='" + appAddress + '\'' +
                    ", linkAddress='" + linkAddress + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", groupNumber=" + groupNumber +
                    ", platform=" + platform +
                    ", openMode=" + openMode +
                    ", requestId=" + requestId +
                    ", appCode='" + appCode + '\'' +
                    '}';
        }
    }

    /**
     * ArrayList.toString calls each element's toString, so the output nests every group with its
     * items and every frequent item.
     */
    @Override
    public String toString() {
        return "WorkbenchApplicationList{" +
                "frequentApplicationList=" + frequentApplicationList +
                ", applicationGroupList=" + applicationGroupList +
                '}';
    }
}
