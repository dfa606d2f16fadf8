/*
 * Maps a quick-stats update: a rank block of counts and tags arrays, an sid string, and a group
 * id.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPQuickStatsUpdateModel extends LPDataModel {
    /**
     *{"rank":{
     *"counts":[3,3,7],
     *"tags":["c1","c2","c3"]
     *},
     *"sid":"d7d2346d-48bd-4ca0-950a-09f7db268303"
     *}
     *
     */

    @SerializedName("rank")
    public Rank rank;

    @SerializedName("sid")
    public String sid;

    /**
     * 公开课广播分组扩展
     */
    @SerializedName("groupId")
    public int groupId = -1;

    /**
     * The counts are declared as strings although the sample holds numbers; Gson reads those
     * numbers into strings.
     */
    public class Rank {

        @SerializedName("counts")
        public String[] counts;

        @SerializedName("tags")
        public String[] tags;
    }
}
