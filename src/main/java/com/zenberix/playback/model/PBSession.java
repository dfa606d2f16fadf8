package com.zenberix.playback.model;

import java.io.Serializable;

/**
 * One session of a class (pre-, in- or post-class) in the session selector.
 */
public class PBSession implements Serializable {
    public String sessionId;
    public boolean isSelected;
}
