/*
 * Holds a permission name as a constant in a nested class.
 */
package com.braradex.hadis40widget;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.exampledev.hadis40widget.permission.C2D_MESSAGE";
    }

}
