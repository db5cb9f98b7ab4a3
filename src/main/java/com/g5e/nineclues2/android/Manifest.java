/*
 * Holds the app's custom permission name as a constant for code to reference.
 */
package com.g5e.nineclues2.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.g5e.nineclues2.android.permission.C2D_MESSAGE";
    }
}
