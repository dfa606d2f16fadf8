/*
 * Callback used by meeting adapters to open a finished meeting by id.
 */
package com.ixtavan.ei.workbench.meeting.view;

public interface AdapterListener {
    void startOverMeeting(String id);
}
