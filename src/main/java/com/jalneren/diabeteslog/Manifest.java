package com.jalneren.diabeteslog;

/** Automatically generated manifest class.
 */
public final class Manifest {
    /**
     * Holds permission name strings as constants, so code can reference them without retyping the
     * literal.
     */
    public static final class permission {
        /** Allows an application to receive push notifications from
             cloud-to-device messaging (C2DM).
        */
        public static final String C2D_MESSAGE="com.sampledev.diabeteslog.permission.C2D_MESSAGE";
    }
}
