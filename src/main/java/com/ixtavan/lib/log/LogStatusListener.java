/*
 * Reports each log operation as a command string plus a status code.
 */
package com.ixtavan.lib.log;

public interface LogStatusListener {

    void loganProtocolStatus(String cmd, int code);

}
