/*
 * Read-only view of one chat expression: its key, names, text and url.
 */
package com.zenberix.livecore.models.imodels;


public interface IExpressionModel {

    String getKey();

    String getName();

    String getNameEn();

    String getText();

    String getUrl();
}
