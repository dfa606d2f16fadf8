/*
 * Finds a class's generic type argument at run time by walking up its superclass chain.
 */
package com.ixtavan.ei.library.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ReflectUtil {
    /** The first type argument given to the generic superclass of klass (or of its ancestors). */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getGenericType(Class<?> klass) {
        Class<?> c = klass;
        while (c != null) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                // Only the first argument is read. A parameterized argument yields its raw class,
                // so List<String> gives List, and a type variable moves the search up one class;
                // the result is null if nothing matches.
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) return (Class<T>) arg;
                if (arg instanceof ParameterizedType) return (Class<T>) ((ParameterizedType) arg).getRawType();
            }
            c = c.getSuperclass();
        }
        return null;
    }
}
