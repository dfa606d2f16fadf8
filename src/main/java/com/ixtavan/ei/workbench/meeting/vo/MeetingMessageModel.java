/*
 * Carries the data for one meeting entry: begin and end times in raw and Str forms, ids,
 * originator and speaker names, the user's role and number, and flags such as join permission and
 * playback. Most fields only have getters and are filled by reflection, which @Keep protects. Only
 * the Str times, hasPlayback and the two originator fields can be changed after loading.
 */
package com.ixtavan.ei.workbench.meeting.vo;

import androidx.annotation.Keep;

@Keep
public class MeetingMessageModel {
    private String beginTime;
    /**
     * beginTimeStr and endTimeStr have setters while beginTime and endTime do not, so the Str
     * forms can be replaced after loading while the raw times stay as received.
     */
    private String beginTimeStr;
    private String endTime;
    private String endTimeStr;
    private String id;
    /**
     * This field is read through getIsAllowJoin, not through an is-prefixed getter.
     */
    private boolean isAllowJoin;
    private int meetingType;
    private int needSignature;
    private String originator;
    private String originatorName;
    private String partnerId;
    private int qrCodeDownloadable;
    private String roomId;
    private String sign;
    private String speakerDisplayName;
    private String speakerName;
    private int status;
    private String subject;
    private String userAvatar;
    private String userName;
    private int userNumber;
    private boolean hasPlayback;

    private int originatorId;

    private int userRole;
    private int videoType;
    private int isOriginator;

    public String getBeginTime() {
        return beginTime;
    }

    public String getBeginTimeStr() {
        return beginTimeStr;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public String getId() {
        return id;
    }

    public boolean getIsAllowJoin() {
        return isAllowJoin;
    }

    /**
     * Returns the int field isOriginator, not a boolean; this value is separate from the
     * originator name and from originatorId.
     */
    public int isOriginator() {
        return isOriginator;
    }

    public int getMeetingType() {
        return meetingType;
    }

    public int getNeedSignature() {
        return needSignature;
    }

    public String getOriginator() {
        return originator;
    }

    public int getOriginatorId() {
        return originatorId;
    }

    public String getOriginatorName() {
        return originatorName;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public int getQrCodeDownloadable() {
        return qrCodeDownloadable;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getSign() {
        return sign;
    }

    public String getSpeakerDisplayName() {
        return speakerDisplayName;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public int getUserRole() {
        return userRole;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setBeginTimeStr(String beginTimeStr) {
        this.beginTimeStr = beginTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public boolean isHasPlayback() {
        return hasPlayback;
    }

    public void setHasPlayback(boolean hasPlayback) {
        this.hasPlayback = hasPlayback;
    }

    public void setOriginator(String originator) {
        this.originator = originator;
    }

    /**
     * This overloads the String setter above: an int argument writes isOriginator and a String
     * writes originator, so setOriginator(1) and setOriginator("1") change different fields.
     */
    public void setOriginator(int originator) {
        this.isOriginator = originator;
    }
}
