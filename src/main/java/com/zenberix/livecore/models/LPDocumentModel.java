/*
 * Maps a document entry: identifying fields, page-size info and a per-page image list, as in the
 * sample below. Equality and hashing both use only the number string, so the model can sit in hash
 * sets and maps keyed by that number.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPDocumentModel extends LPDataModel {

    /**
     * ext : ppt
     * id : 5704b3c2125cd949eb79c84d
     * name : 班级优化大师的介绍模板
     * number : 57568480
     * page_info : {"width":"1204","height":"676","url_prefix": "...","total_pages":76}
     * page_list : [{"url":"1.jpg","width":1280,"height":720},
     * {"url":"2.jpg","width":1280,"height":720},...]
     */

    @SerializedName("ext")
    public String ext;

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("number")
    public String number;

    @SerializedName("page_info")
    public LPDocPageInfoModel pageInfoModel;

    @SerializedName("page_list")
    public PageListItem[] pageList;

    /**
     * One page image entry; url, width and height come straight from page_list items such as 1.jpg
     * at 1280 by 720.
     */
    public static class PageListItem {
        /**
         * url : 1.jpg
         * width : 1280
         * height : 720
         */

        public String url;
        public int width;
        public int height;
    }

    /**
     * Page info for the whole document; isDoc is a boxed Boolean, so it stays null when the JSON
     * omits is_doc.
     */
    public static class LPDocPageInfoModel extends LPDataModel {
        /**
         * width : 1204
         * height : 676
         * is_doc : true
         * total_pages : 76
         */

        @SerializedName("width")
        public int width;

        @SerializedName("height")
        public int height;

        @SerializedName("is_doc")
        public Boolean isDoc;

        @SerializedName("total_pages")
        public int totalPages;

        @SerializedName("url_prefix")
        public String urlPrefix;

        @SerializedName("url")
        public String url;
    }

    /**
     * Compares by number only: two models with number "A1" are equal even if their ids or names
     * differ; any object that is not an LPDocumentModel gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LPDocumentModel) {
            LPDocumentModel model = (LPDocumentModel) obj;
            return model.number.equals(number);
        } else {
            return false;
        }
    }

    /**
     * Hashes only number, to stay consistent with equals; a null number hashes to 0.
     */
    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }
}
