// Stand-in for the JockeyJS library fork (com.baijiahulian.jockeyjs, not served): its handler type.
package com.baijiahulian.jockeyjs;

import java.util.Map;

/** Handles one event type sent by the page. */
public abstract class JockeyHandler {
    public abstract void doPerform(Map<Object, Object> payload);
}
