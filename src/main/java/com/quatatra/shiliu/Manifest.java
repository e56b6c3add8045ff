/*
 * Groups custom Android permission names as string constants in a nested permission class, so code
 * can refer to them by field instead of by literal.
 */
package com.quatatra.shiliu;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.quatatra.shiliu.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.quatatra.shiliu.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.quatatra.shiliu.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.quatatra.shiliu.permission.PROCESS_PUSH_MSG";
        /**
         * Unlike the other constants, this value puts the package name at the end.
         */
        public static final String shiliu = "getui.permission.GetuiService.com.quatatra.shiliu";
    }
}
