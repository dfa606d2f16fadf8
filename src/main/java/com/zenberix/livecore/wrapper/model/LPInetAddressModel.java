/*
 * Holds one list of InetAddress values, null until a caller assigns it.
 */
package com.zenberix.livecore.wrapper.model;

import java.net.InetAddress;
import java.util.List;

public class LPInetAddressModel {
    public List<InetAddress> inetAddressList;
}
