/*
 * Result of a free-call request, reduced to a single integer code.
 */
package com.zenberix.livecore.models.imodels;

public interface IFreeCallResultModel {

    int getCode();
}
