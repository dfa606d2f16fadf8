/*
 * Three Android device kinds, told apart by name alone, with no data.
 */
package com.valravia.hubble.sdk.model;

public enum DevicePlatform {
    AndroidPhone, AndroidPad, AndroidTV
}
