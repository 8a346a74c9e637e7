/*
 * Exposes one permission name as a compile-time String constant.
 */
package com.fenvibex.efinder;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.baidu.baidulocationdemo.permission.MAPS_RECEIVE";
    }
}
