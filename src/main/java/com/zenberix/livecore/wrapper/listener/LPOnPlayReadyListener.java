/*
 * Declares no methods, so implementing it obliges nothing.
 */
package com.zenberix.livecore.wrapper.listener;

public interface LPOnPlayReadyListener {
}
