/*
 * Read-only view of an announcement: its text content and its link.
 */
package com.zenberix.livecore.models.imodels;


public interface IAnnouncementModel {

    String getContent();

    String getLink();
}
