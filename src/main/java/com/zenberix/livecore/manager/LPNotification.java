/*
 * Holds one notification's type, text and start-or-finish status. equals and hashCode compare all
 * three fields, which lets the notification queue's contains check skip exact duplicates.
 */
package com.zenberix.livecore.manager;

import com.zenberix.livecore.context.LPConstants;

public class LPNotification {
    public LPConstants.LPNotificationType type ;
    public String content = "" ;
    public LPConstants.LPNotificationStatusType status = LPConstants.LPNotificationStatusType.Start ;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LPNotification that = (LPNotification) o;
        if (type != that.type) return false;
        if (!content.equals(that.content)) return false;
        return status == that.status ;
    }

    @Override
    public int hashCode() {
        // Combines the three fields with the usual multiply-by-31 pattern, matching the fields
        // that equals compares.
        int result = type.hashCode();
        result = 31 * result + content.hashCode();
        result = 31 * result + status.hashCode();
        return result;
    }
}
