/*
 * Plays one whole discovery and resolve round against the shadow NSD manager, using
 * ControlActivityTest's helpers and NetworkServiceDiscoveryTest's type and service factory. It
 * makes no assertions, so it fails only if a step throws, and its printed output is the result.
 */
package com.mivivex.control;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNsdManager;

/**
 * The start example: starts ControlActivity, then plays what the Qt side and the network would do,
 * and prints what reached the Qt side and what came back. mvn -q test -Dtest=ControlExample
 */
@RunWith(RobolectricTestRunner.class)
public class ControlExample
{
    @Test
    public void run() throws Exception
    {
        ShadowNsdManager network = ControlActivityTest.nsdManager(ControlActivityTest.start().get());
        // Callbacks recorded before this point are cleared, so the printout holds only this run.
        ShadowNative.CALLS.clear();

        // The Qt side starts discovery; the network finds two services.
        NetworkServiceDiscovery.instance().startDiscovery(NetworkServiceDiscoveryTest.TYPE);
        // This is the listener that NetworkServiceDiscovery registered; calling its methods stands
        // in for the network.
        NsdManager.DiscoveryListener found = network.getDiscoveryListeners(NetworkServiceDiscoveryTest.TYPE).get(0);
        NsdServiceInfo first = NetworkServiceDiscoveryTest.service("First Control");
        found.onServiceFound(first);
        found.onServiceFound(NetworkServiceDiscoveryTest.service("Second Control"));

        // The Qt side resolves the first; the network answers with its address and port.
        NetworkServiceDiscovery.instance().resolveService("First Control");
        // The host and port are set on the same object that was reported as found, because the
        // resolve listener is registered against that object.
        first.setHost(InetAddress.getLoopbackAddress());
        first.setPort(8080);
        network.getResolveListeners(first).get(0).onServiceResolved(first);

        System.out.println("Reached the Qt side:");
        for (String call : ShadowNative.CALLS)
            System.out.println("  " + call);
        System.out.println("Device name: " + Utils.instance().deviceName());
        System.out.println("Device id:   " + Utils.instance().deviceID());
        System.out.println("Data path:   " + Utils.instance().dataPath());
    }
}
