/*
 * Holds the name of the app's own C2D_MESSAGE permission as a constant.
 */
package edu.cmu.VK_Voice_Reader;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="edu.cmu.VK_Voice_Reader.permission.C2D_MESSAGE";
    }
}
