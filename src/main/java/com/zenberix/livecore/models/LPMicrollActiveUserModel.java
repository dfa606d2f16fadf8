/*
 * Holds a list of IMediaModel together with rollingType and microllId, all public and unset by
 * default.
 */
package com.zenberix.livecore.models;

import com.zenberix.livecore.models.imodels.IMediaModel;

import java.util.List;

public class LPMicrollActiveUserModel extends LPDataModel {
    public List<IMediaModel> mediaModels;
    public int rollingType;
    public String microllId;
}
