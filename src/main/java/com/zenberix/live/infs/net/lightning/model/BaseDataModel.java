package com.zenberix.live.infs.net.lightning.model;

/**
 * Base of the data payloads carried in ReqModel.data (put, patch, push, append, makewill...).
 */
public class BaseDataModel {
}
