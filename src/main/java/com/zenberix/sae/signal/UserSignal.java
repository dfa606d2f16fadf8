/*
 * A signal that also carries a numeric user id, which is assigned after construction through its
 * setter.
 */
package com.zenberix.sae.signal;

public class UserSignal extends Signal{

    private long userId;

    public UserSignal(String content, int time, String type) {
        super(content, time, type);
    }

    public void setUserId(long userId){
        this.userId = userId;
    }

    public long getUserId(){
        return userId;
    }

}
