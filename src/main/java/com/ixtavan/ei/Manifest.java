/*
 * Holds the names of seven custom permissions as string constants, each under the
 * com.ixtavan.ei.permission prefix. They sit in a nested class named permission, so callers write
 * Manifest.permission.NAME, the same shape the platform uses for its own permission constants.
 */
package com.ixtavan.ei;

/**
 * 权限配置
 *
 */
public final class Manifest {

    public static final class permission {
        public static final String PROCESS_PUSH_MSG = "com.ixtavan.ei.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.ixtavan.ei.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER ="com.ixtavan.ei.permission.PUSH_WRITE_PROVIDER";
        public static final String RECEIVE_MSG = "com.ixtavan.ei.permission.RECEIVE_MSG";
        public static final String MESSAGE = "com.ixtavan.ei.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.ixtavan.ei.permission.MIPUSH_RECEIVE";
        public static final String C2D_MESSAGE = "com.ixtavan.ei.permission.C2D_MESSAGE";
    }
}
