/*
 * Declares a custom permission name constant for update result access.
 */
package com.ds.hanfuqing;

public final class Manifest {
    public static final class permission {

        public static final String ACCESS_UPDATE_RESULT=
                "com.ds.hanfuqing.ACCESS_UPDATE_RESULT";
    }
}
