package com.zenberix.livecore.models;

import java.io.Serializable;

/**
 * Base of the models the room and chat servers send; LPWSServer parses each frame into one.
 */
public class LPDataModel implements Serializable {
}
