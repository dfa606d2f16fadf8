/*
 * Marks a type with a required string value that is kept at runtime, so it can be read through
 * reflection on the annotated class.
 */
package com.ixtavan.ei.common.jockey.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 所有jockey事件的注解
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsBridgeEvent {
    String value();
}
