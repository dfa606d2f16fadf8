package com.baijiahulian.common.networkv2.cookie;

import okhttp3.Dns;

/**
 * The host lookup a NetworkClient resolves with (NetworkClientBuilder.setCachePolicy).
 */
public interface NetworkApi extends Dns {
}
