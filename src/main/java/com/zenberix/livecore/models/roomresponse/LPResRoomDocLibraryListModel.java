/*
 * Document library list reply in which each entry carries sn, fid, ext, number and name as
 * strings.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPDataModel;

import java.util.List;

public class LPResRoomDocLibraryListModel extends LPResRoomModel {

    /**
     * Package-private with no accessor here; Gson still fills it by reflection.
     */
    @SerializedName("doc_list")
    List<LPAttachDocModel> docList;

    public static class LPAttachDocModel extends LPDataModel {
        @SerializedName("sn")
        public String sn;
        @SerializedName("fid")
        public String fid;
        @SerializedName("ext")
        public String ext;
        @SerializedName("number")
        public String number;
        @SerializedName("name")
        public String name;
    }
}
