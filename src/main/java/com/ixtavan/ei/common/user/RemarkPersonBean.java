/*
 * One colleague's entry from getPersons, which AuthManager files in its remark map under
 * displayNumber.
 */
package com.ixtavan.ei.common.user;

import com.google.gson.annotations.SerializedName;

/** A colleague the user has set a remark name on or marked as a frequent contact. */
public class RemarkPersonBean {
    @SerializedName("displayNumber")
    private String displayNumber;
    @SerializedName("remarkName")
    private String remarkName;
    @SerializedName("myFrequenter")
    private int myFrequenter;

    /**
     * Since there is no no-argument constructor, Gson creates instances without running this one,
     * so absent keys leave remarkName null and myFrequenter 0.
     */
    public RemarkPersonBean(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public String getDisplayNumber() { return displayNumber; }
    public void setDisplayNumber(String displayNumber) { this.displayNumber = displayNumber; }
    public String getRemarkName() { return remarkName; }
    public void setRemarkName(String remarkName) { this.remarkName = remarkName; }
    public int getMyFrequenter() { return myFrequenter; }
    public void setMyFrequenter(int myFrequenter) { this.myFrequenter = myFrequenter; }

    @Override
    public String toString() {
        // remarkName is printed without quotes, so a null remark shows as null.
        return "RemarkPersonBean(displayNumber='" + displayNumber + "', remarkName=" + remarkName + ", myFrequenter=" + myFrequenter + ")";
    }
}
