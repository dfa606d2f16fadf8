/*
 * A gift between two users, given by their ids, with its type and amount of money.
 */
package com.zenberix.livecore.models.imodels;


public interface IGiftModel {

    String getFromUserId();

    String getToUserId();

    int getType();

    float getMoney();
}
