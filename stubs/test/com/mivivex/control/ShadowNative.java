// Stand-in for the native Qt side behind Native, which the app's Qt library implements: a
// Robolectric shadow, registered in robolectric.properties, that keeps each callback in order and
// logs it.
package com.mivivex.control;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Native.class)
public class ShadowNative
{
    private static final String TAG = "Qt";

    /** What reached the Qt side, oldest first. */
    public static final List<String> CALLS = new ArrayList<String>();

    private static void call(String text)
    {
        Log.i(TAG, text);
        CALLS.add(text);
    }

    @Implementation
    protected static void onNSDServiceFound(String service_name)
    {
        call("found " + service_name);
    }

    @Implementation
    protected static void onNSDServiceLost(String service_name)
    {
        call("lost " + service_name);
    }

    @Implementation
    protected static void onNSDServiceResolved(String service_name, String address, int port)
    {
        call("resolved " + service_name + " " + address + ":" + port);
    }

    @Implementation
    protected static void onNSDError(String error_message)
    {
        call("error " + error_message);
    }
}
