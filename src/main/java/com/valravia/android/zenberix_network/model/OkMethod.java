/*
 * HTTP methods a request can be sent with.
 */
package com.valravia.android.zenberix_network.model;

public enum OkMethod {
    GET, POST, PUT, DELETE, HEAD, PATCH
}
