package com.zenberix.livecore.wrapper.model;

import com.zenberix.livecore.context.LPConstants;

/**
 * What the media engine plays or publishes for one stream.
 */
public class LPAVMediaModel {
    public int streamId;
    public LPConstants.LPMediaType mediaType;
    public LPConstants.LPLinkType userLinkType;
    public String userIpAddr;
    public int userPort;
}
