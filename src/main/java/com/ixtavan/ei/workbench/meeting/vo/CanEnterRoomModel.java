/*
 * Wraps one boolean flag; @Keep preserves its names for reflective mapping under code shrinking.
 */
package com.ixtavan.ei.workbench.meeting.vo;

import androidx.annotation.Keep;

@Keep
public class CanEnterRoomModel {

    boolean flag;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
