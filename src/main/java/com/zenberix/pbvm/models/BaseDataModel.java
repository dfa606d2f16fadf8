package com.zenberix.pbvm.models;

import java.io.Serializable;

/**
 * Base of the models read from the room's messages.
 */
public class BaseDataModel implements Serializable {
}
