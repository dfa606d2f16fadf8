package com.valravia.hubble.sdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BeanUtils {

    /**
     * Copies every non-static field of source that is set (not null) onto target of the same class.
     */
    public static void copyProperty(Object target, Object source) throws IllegalAccessException {
        if (target == null || source == null) return;
        for (Field field : source.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            Object value = field.get(source);
            if (value != null) field.set(target, value);
        }
    }
}
