package com.taldanix.flashalertspro;

/**
 * Shares its simple name with android.Manifest, which is why MainActivity uses the fully qualified
 * platform class.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Allows applications to access the camera flashlight
         */
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
