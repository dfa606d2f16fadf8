package com.zenberix.livecore.wrapper.model;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPLoginModel;

import java.util.List;
import java.util.TreeMap;

/**
 * The media servers of the room, as the master info gives them.
 */
public class LPMediaServerInfoModel {
    public long roomId;
    public LPConstants.LPLinkType upLinkType;
    public LPConstants.LPLinkType downLinkType;
    public List<LPIpAddress> upLinkServerList;
    public List<LPIpAddress> downLinkServerList;
    public TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnDomains;
}
