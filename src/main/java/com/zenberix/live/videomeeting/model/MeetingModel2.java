/*
 * Empty public model class; it declares no fields or methods.
 */
package com.zenberix.live.videomeeting.model;

public class MeetingModel2 {
}
