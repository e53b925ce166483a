/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.tortalin.TaxTapPassenger;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.tortalin.TaxTapPassenger.permission.C2D_MESSAGE";
    }
}
