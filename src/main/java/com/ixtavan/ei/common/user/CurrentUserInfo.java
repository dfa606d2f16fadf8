/*
 * Gson maps the sign-in answer onto these fields, and AuthManager writes the same object to
 * preferences as JSON and reads it back later, so one set of keys serves both.
 */
package com.ixtavan.ei.common.user;

import com.google.gson.annotations.SerializedName;

/** The signed-in user, as the sign-in answer gives it. */
public class CurrentUserInfo {
    /**
     * SerializedName pins the keys, so renaming a field leaves the JSON unchanged; changing a key
     * instead makes previously stored info read back with that field empty.
     */
    @SerializedName("imCode")
    private String imCode = "";
    @SerializedName("displayNumber")
    private String displayNumber = "";
    @SerializedName("name")
    private String name = "";
    @SerializedName("displayName")
    private String displayName = "";
    @SerializedName("avatar")
    private String avatar = "";
    @SerializedName("department")
    private String department = "";
    @SerializedName("departmentPathName")
    private String departmentPathName = "";
    @SerializedName("name_bj")
    private String name_bj = "";

    /**
     * Every field starts as "", and Gson runs the no-argument constructor, so a key missing from
     * the JSON reads as "" rather than null; an explicit JSON null still sets null.
     */
    public String getImCode() { return imCode; }
    public void setImCode(String imCode) { this.imCode = imCode; }
    public String getDisplayNumber() { return displayNumber; }
    public void setDisplayNumber(String displayNumber) { this.displayNumber = displayNumber; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getDepartment() { return department; }
    public void setDepartment(String department) { this.department = department; }
    public String getDepartmentPathName() { return departmentPathName; }
    public void setDepartmentPathName(String departmentPathName) { this.departmentPathName = departmentPathName; }
    public String getName_bj() { return name_bj; }
    public void setName_bj(String name_bj) { this.name_bj = name_bj; }
}
