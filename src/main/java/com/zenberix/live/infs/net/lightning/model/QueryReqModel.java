package com.zenberix.live.infs.net.lightning.model;

/**
 * Query of a collection: the server answers {result: [DocumentSnapshot]}.
 */
public class QueryReqModel extends WatchReqModel {
    public QueryReqModel(ResourcePath resourcePath) {
        super(resourcePath);
    }
}
