/*
 * Plain fields describing an available update: flags, version text, download url and checksum.
 */
package com.valravia.hubble.sdk.model;

/**
 * Answer of the upgrade check.
 */
public class AppUpdateModel {
    public boolean hasUpdate;
    public boolean forceUpdate;
    public String version;
    public String title;
    public String content;
    public String url;
    public String md5;
}
