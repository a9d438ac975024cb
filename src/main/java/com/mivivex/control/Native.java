package com.mivivex.control;

/**
 * These are implemented natively and are called from the discovery listeners below.
 */
public class Native {

    /* This class contains all callbacks from the Java side to native code. */

    /** For Device Discovery **/
    public static native void onNSDServiceFound(String service_name);
    public static native void onNSDServiceLost(String service_name);
    /**
     * The address is the resolved host address in text form.
     */
    public static native void onNSDServiceResolved(String service_name, String address, int port);
    public static native void onNSDError(String error_message);

}
