/*
 * Gson-mapped user implementing IUserModel. Identity is userId alone, and both equals and hashCode
 * handle null, so two instances with the same id but different names are equal, and two instances
 * with null ids are equal too. setUser copies fields from another instance into this one, and
 * newLPUserModel builds a new instance from any IUserModel.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.pbvm.LPConstants;

public class LPUserModel implements IUserModel {
    public LPUserModel(String userId) {
        this.userId = userId;
    }

    /**
     * Leaves every field null; Gson can fill this instance in place.
     */
    public LPUserModel() {
    }

    @SerializedName(value = "id")
    public String userId;
    @SerializedName(value = "name")
    public String name;
    @SerializedName(value = "number")
    public String number;
    @SerializedName(value = "avatar")
    public String avatar;
    @SerializedName(value = "type")
    public LPConstants.LPUserType type;
    @SerializedName(value = "end_type")
    public LPConstants.LPEndType endType;

    @Override
    public boolean equals(Object obj) {
        // A null userId matches only another null userId.
        if (obj instanceof LPUserModel
                && (userId == null ? ((LPUserModel) obj).userId == null : userId.equals(((LPUserModel) obj).userId))) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null id gives 0; otherwise the id hash is multiplied by 31, which stays consistent
        // with equals.
        return (userId == null ? 0 : userId.hashCode()) * 31;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public LPConstants.LPUserType getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public LPConstants.LPEndType getEndType() {
        return endType;
    }

    /**
     * Returns this same instance, not a copy.
     */
    public LPUserModel getUser() {
        return this;
    }

    /**
     * user must be non-null; all six fields are overwritten, including with nulls.
     */
    public void setUser(LPUserModel user) {
        this.userId = user.userId;
        this.number = user.number;
        this.type = user.type;
        this.name = user.name;
        this.avatar = user.avatar;
        this.endType = user.endType;
    }

    /**
     * Produces a separate LPUserModel whose six fields are read through the IUserModel getters.
     */
    public static LPUserModel newLPUserModel(IUserModel user) {
        LPUserModel newUser = new LPUserModel(user.getUserId());
        newUser.type = user.getType();
        newUser.name = user.getName();
        newUser.number = user.getNumber();
        newUser.avatar = user.getAvatar();
        newUser.endType = user.getEndType();
        return newUser;
    }
}
