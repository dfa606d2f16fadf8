/*
 * Request body of a watch: the collection name is sent as collection_name, and limit, order_by and
 * where go with it; order_by and where are arrays of string arrays.
 */
package com.zenberix.live.infs.net.lightning.model;

import com.google.gson.annotations.SerializedName;

/**
 * Watch of a collection or channel: the server answers with a snapshot, then deltas.
 */
public class WatchReqModel extends BaseDataModel {
    @SerializedName("collection_name")
    private final String collectionName;
    private int limit;
    @SerializedName("order_by")
    private String[][] orderBy;
    private String[][] where;

    public WatchReqModel(ResourcePath resourcePath) {
        // The name is fixed when the request is built, from the path's canonical string; limit
        // stays 0 and the arrays stay null until their setters run.
        this.collectionName = resourcePath.canonicalString();
    }

    public int getLimit() {
        return limit;
    }

    public String[][] getOrderBy() {
        return orderBy;
    }

    public String[][] getWhere() {
        return where;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOrderBy(String[][] orderBy) {
        this.orderBy = orderBy;
    }

    public void setWhere(String[][] where) {
        this.where = where;
    }
}
