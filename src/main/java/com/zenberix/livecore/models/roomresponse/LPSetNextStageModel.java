/*
 * Gson model whose tag key is read into the session field.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.LPDataModel;

public class LPSetNextStageModel extends LPDataModel{

    @SerializedName("tag")
    public String session;

}
