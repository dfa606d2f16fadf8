package com.zenberix.pbvm.models;

import com.google.gson.m_2;

import java.io.Serializable;

/**
 * Serializable model holding one data field and a cache flag.
 */
public class PBJsonModel extends BaseDataModel implements Serializable {
    public m_2 data;

    public boolean isCache;
}
