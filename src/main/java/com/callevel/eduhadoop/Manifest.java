/*
 * Holds the JPush message permission name as a constant.
 */
package com.callevel.eduhadoop;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.callevel.eduhadoop.school.permission.JPUSH_MESSAGE";
    }
}
