package com.zenberix.wzzbvideoplayer.constant;

/**
 * Hosts of the playback servers, test, beta and production in that order.
 */
public class HostConfig {
    /**
     * The setting that points the playback hosts at one server: the system property
     * "ei.playback.host" (a base URL); by default this machine's backend, localhost on the port
     * "ei.backend.port" (8360).
     */
    public static final String HOST_SETTING = "ei.playback.host";

    public static String[] HOSTS_WEB = local(new String[3]);

    /**
     * The setting's host in place of the vendor hosts given (test, beta, prod).
     */
    public static String[] local(String[] vendorHosts) {
        String host = System.getProperty(HOST_SETTING,
                "http://localhost:" + Integer.getInteger("ei.backend.port", 8360));
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return new String[]{host, host, host};
    }
}
