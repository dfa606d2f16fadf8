package com.zenberix.pbvm.models;

/**
 * The result of a network check run after a play error.
 */
public class LPDetectResultModel extends BaseDataModel {
    public String errorCode;
    public String errorMsg;
}
