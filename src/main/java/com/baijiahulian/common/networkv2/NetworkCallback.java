package com.baijiahulian.common.networkv2;

/**
 * Callback of an enqueued NetworkCall (see BaseCallback).
 */
public abstract class NetworkCallback extends BaseCallback {
}
