/*
 * Plain mutable holder of report fields, all public and null at construction; ip is a mutable
 * StringBuffer, not a String.
 */
package com.zenberix.livecore.wrapper.model;

import com.zenberix.livecore.context.LPConstants;

public class LPRSReportParams {
    public String failureInfo;
    public String playIndex;
    public String rsConnStatus;
    public StringBuffer ip;
    public String rsAddress;
    public String rsIndex;
    public String netStatus;
    public String ls;
    public String roomEngineType;
    public LPConstants.LPLinkType linkType;
    public String videoCodecType;
}
