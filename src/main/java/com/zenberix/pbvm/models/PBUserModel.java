package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.pbvm.LPConstants;

/**
 * Gson-mapped chat sender implementing IPBUserModel, with status and group fields that LPUserModel
 * lacks. Identity is userId alone through equals and hashCode, but unlike LPUserModel, neither
 * method handles a null id. setUser copies identity and profile fields from another instance.
 */
public class PBUserModel implements IPBUserModel {
    public PBUserModel(String userId) {
        this.userId = userId;
    }

    public PBUserModel() {
    }

    @SerializedName(value = "id")
    public String userId;
    @SerializedName(value = "name")
    public String name;
    @SerializedName(value = "number")
    public String number;
    @SerializedName(value = "avatar")
    public String avatar;
    @SerializedName(value = "status")
    public int status;
    @SerializedName(value = "group")
    public int groupId;
    @SerializedName(value = "type")
    public LPConstants.LPUserType type;
    @SerializedName(value = "end_type")
    public LPConstants.LPEndType endType;

    @Override
    public boolean equals(Object obj) {
        // userId must be non-null on this instance, because equals is called on it; the other id
        // may be null.
        if (obj instanceof PBUserModel
                && userId.equals(((PBUserModel) obj).userId)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Requires a non-null userId, matching the rule in equals.
        return userId.hashCode() * 31;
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
    public PBUserModel getUser() {
        return this;
    }

    /**
     * Copies six fields from user, which must be non-null; status and groupId keep their current
     * values.
     */
    public void setUser(PBUserModel user) {
        this.userId = user.userId;
        this.number = user.number;
        this.type = user.type;
        this.name = user.name;
        this.avatar = user.avatar;
        this.endType = user.endType;
    }
}
