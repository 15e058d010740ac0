/*
 * Holds permission names as string constants, grouped in the nested permission class, for code
 * that needs to name them in requests or checks.
 */
package cn.dorlerio.app;

/** Application manifest constants. */
public final class Manifest {

    /** Permissions declared in the manifest. */
    public static final class permission {
        /**
         * This is a platform permission, while the other four are prefixed with the app's own
         * package name.
         */
        public static final String INTERACT_ACROSS_USERS_FULL =
                "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String MESSAGE =
                "cn.dorlerio.app.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE =
                "cn.dorlerio.app.permission.MIPUSH_RECEIVE";
        public static final String JPUSH_MESSAGE =
                "cn.dorlerio.app.permission.JPUSH_MESSAGE";
        public static final String C2D_MESSAGE =
                "cn.dorlerio.app.permission.C2D_MESSAGE";

    }
}
