/*
 * Deployment environment; the log uploader sends its name() as the env form field.
 */
package com.zenberix.log;

public enum DeployType {
    TEST, BETA, PRODUCT
}
