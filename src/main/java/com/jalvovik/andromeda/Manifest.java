/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.jalvovik.andromeda;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalvovik.andromeda.permission.C2D_MESSAGE";
    }
}
