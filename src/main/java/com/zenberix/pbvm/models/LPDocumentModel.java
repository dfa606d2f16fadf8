/*
 * Gson-mapped document with id, number, name, extension, page info and a page list. Identity rests
 * on number alone: equals and hashCode both use it, so two documents with the same number match
 * even when their ids or names differ.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

public class LPDocumentModel extends BaseDataModel {
    @SerializedName(value = "id")
    public String id;
    @SerializedName(value = "number")
    public String number;
    @SerializedName(value = "name")
    public String name;
    @SerializedName(value = "ext")
    public String ext;
    @SerializedName(value = "page_info")
    public LPDocPageInfoModel pageInfoModel;
    @SerializedName(value = "page_list")
    public PageListItem[] pageList;

    @Override
    public boolean equals(Object obj) {
        // The other document's number must be non-null, because equals is called on it.
        return obj instanceof LPDocumentModel &&
                ((LPDocumentModel) obj).number.equals(number);
    }

    @Override
    public int hashCode() {
        // A null number hashes to 0, which keeps hashing consistent with number-based equality.
        return number == null ? 0 : number.hashCode();
    }

    /**
     * These fields carry no SerializedName, so they bind under their Java field names.
     */
    public static class PageListItem {
        public int width;
        public int height;
        public String url;
    }

    public static class LPDocPageInfoModel extends BaseDataModel {
        @SerializedName(value = "width")
        public int width;
        @SerializedName(value = "height")
        public int height;
        @SerializedName(value = "url")
        public String url;
        @SerializedName(value = "url_prefix")
        public String urlPrefix;
        @SerializedName(value = "total_pages")
        public int totalPages;
        /**
         * Boxed Boolean, so an absent value stays null and is distinct from false.
         */
        @SerializedName(value = "is_doc")
        public Boolean isDoc;
    }
}
