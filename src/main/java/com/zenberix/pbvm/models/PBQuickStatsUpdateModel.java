/*
 * Gson-mapped quick-stats update with an sid, a groupId and a rank block holding counts and tags
 * string arrays.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

public class PBQuickStatsUpdateModel extends BaseDataModel {

    @SerializedName(value = "sid")
    public String sid;

    @SerializedName(value = "groupId")
    public int groupId;

    @SerializedName(value = "rank")
    public Rank rank;

    /**
     * Non-static inner class, so each Rank holds a reference to an enclosing
     * PBQuickStatsUpdateModel.
     */
    public class Rank{

        @SerializedName(value = "counts")
        public String[] counts;

        @SerializedName(value = "tags")
        public String[] tags;

    }
}
