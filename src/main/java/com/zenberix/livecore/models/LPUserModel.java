/*
 * Basic room user, mapped from JSON and exposed through IUserModel. Getters turn null strings into
 * empty strings and a null type into Student, but return endType as stored. equals and hashCode
 * both use the user id alone.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.imodels.IUserModel;

public class LPUserModel implements IUserModel {

    /**
     * id : default.admin
     * number : A61AD748
     * type : admin
     * avatar :
     * group :
     */

    @SerializedName("id")
    public String userId;

    @SerializedName("number")
    public String number;

    @SerializedName("type")
    public LPConstants.LPUserType type;

    @SerializedName("name")
    public String name;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("end_type")
    public LPConstants.LPEndType endType;

    @SerializedName("status")
    public LPConstants.LPUserState status;

    @SerializedName("actual_name")
    public String actualName;

    /**
     * Copies a user from any IUserModel through its getters, so null strings arrive as empty
     * strings; status is left unset.
     */
    public static LPUserModel newLPUserModel(IUserModel iUserModel){
        LPUserModel lpUserModel = new LPUserModel(iUserModel.getUserId());
        lpUserModel.type = iUserModel.getType();
        lpUserModel.name = iUserModel.getName();
        lpUserModel.number = iUserModel.getNumber();
        lpUserModel.avatar = iUserModel.getAvatar();
        lpUserModel.endType = iUserModel.getEndType();
        lpUserModel.actualName = iUserModel.getActualName();
        return lpUserModel;
    }

    public LPUserModel() {
    }

    /**
     * Returns this same instance, not a copy.
     */
    public LPUserModel getUser() {
        return this;
    }

    public LPUserModel(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUserId() {
        return userId == null ? "" : userId;
    }

    @Override
    public String getNumber() {
        return number == null ? "" : number;
    }

    @Override
    public LPConstants.LPUserType getType() {
        return type == null ? LPConstants.LPUserType.Student : type;
    }

    @Override
    public String getName() {
        return name == null ? "" : name;
    }

    @Override
    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    @Override
    public LPConstants.LPEndType getEndType() {
        return endType;
    }

    @Override
    public String getActualName() {
        return actualName == null ? "" : actualName;
    }

    /**
     * Two models are equal when their user ids match, including when both ids are null; two models
     * with id "a" but different names are equal. Subclasses also compare this way, because the
     * check uses instanceof.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LPUserModel) {
            LPUserModel model = (LPUserModel) obj;
            return userId == null ? model.userId == null : userId.equals(model.userId);
        }
        return false;
    }

    /**
     * Multiplying by 31 still gives equal ids equal hashes, so hashCode stays consistent with
     * equals.
     */
    @Override
    public int hashCode() {
        int result = (userId == null ? 0 : userId.hashCode()) * 31;

        return result;
    }

    /**
     * Copies every field, including the status that newLPUserModel leaves unset; user must not be
     * null.
     */
    public void setUser(LPUserModel user) {
        this.userId = user.userId;
        this.number = user.number;
        this.type = user.type;
        this.name = user.name;
        this.avatar = user.avatar;
        this.endType = user.endType;
        this.status = user.status;
        this.actualName = user.actualName;
    }

}
