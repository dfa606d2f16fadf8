/*
 * An empty class with no fields or methods, so it carries no data.
 */
package com.ixtavan.ei.message.data.vo;

public class PlaceholderVo {
}
