/*
 * Signals a presenter change, carrying the new presenter's id from presenter_id; the other fields
 * in the sample are not declared in this class.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;

public class LPPresenterChangeModel extends LPResRoomModel {

    /**
     * channel : room:default_math_1
     * presenter_id : default_big_course_2.teacher.0
     * from : {}
     * timestamp : 2017-08-24T07:03:52.762Z
     */

    @SerializedName("presenter_id")
    public String presenterId;




}
