package com.ixtavan.ei.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The jockey event a JockeyHandlerWrapper answers (read at run time by JockeyWebViewActivity and
 * JsBridge).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JockeyEvent {
    String value();
}
