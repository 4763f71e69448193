/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package net.drarilin.babytika;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="net.drarilin.babytika.permission.C2D_MESSAGE";
    }
}
