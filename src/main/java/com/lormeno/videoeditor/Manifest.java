/*
 * Holds the string constant for one custom C2D_MESSAGE permission.
 */
package com.lormeno.videoeditor;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.lormeno.videoeditor.permission.C2D_MESSAGE";
    }
}
