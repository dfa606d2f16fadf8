package com.zenberix.pbvm.utils;

import java.net.URI;

/**
 * The parts of a URL (scheme, host, port, path).
 */
public class LPBJUrl {
    private final URI uri;

    private LPBJUrl(URI uri) {
        this.uri = uri;
    }

    /**
     * @throws IllegalArgumentException when url is no URL
     */
    public static LPBJUrl parse(String url) {
        return new LPBJUrl(URI.create(url));
    }

    public String getScheme() {
        return uri.getScheme();
    }

    public String getHost() {
        return uri.getHost();
    }

    public int getPort() {
        return uri.getPort();
    }

    public String getPath() {
        return uri.getPath();
    }
}
