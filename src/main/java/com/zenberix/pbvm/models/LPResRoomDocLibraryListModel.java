/*
 * Room message carrying a list of library documents, each with fid, sn, name, ext and number
 * strings.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomDocLibraryListModel extends LPResRoomModel {
    /**
     * Package-private, unlike the public fields elsewhere, so only code in this package can read
     * it directly.
     */
    @SerializedName(value = "doc_list")
    List<LPAttachDocModel> docList;

    public static class LPAttachDocModel extends BaseDataModel {
        @SerializedName(value = "fid")
        public String fid;
        @SerializedName(value = "sn")
        public String sn;
        @SerializedName(value = "name")
        public String name;
        @SerializedName(value = "ext")
        public String ext;
        @SerializedName(value = "number")
        public String number;
    }
}
