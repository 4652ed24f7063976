/*
 * Declares the app's C2D_MESSAGE permission name as a string constant nested under permission.
 */
package net.dalbenia.breakdown;

public final class Manifest {

    /**
     *  permission definitions
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "net.dalbenia.breakdown.permission.C2D_MESSAGE";
    }
}
