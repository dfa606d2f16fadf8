package com.zenberix.livecore.models;

/**
 * A file of the document warehouse, as the chat file transfer carries it.
 */
public class LPWareHouseFileTransferModel extends LPDataModel {
    public String fid;
    public String name;
    public String filetype;
    public String url;
    public String url_prefix;
    public boolean is_doc;
    public String width;
    public String height;
    public String total_pages;
}
