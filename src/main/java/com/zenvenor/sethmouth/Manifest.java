/*
 * Holds the permission name string used for push messaging.
 */
package com.zenvenor.sethmouth;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zenvenor.sethmouth.permission.JPUSH_MESSAGE";
    }
}
