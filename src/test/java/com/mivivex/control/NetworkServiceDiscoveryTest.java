/*
 * Checks what NetworkServiceDiscovery passes on to the Qt side when the network reports events,
 * read from ShadowNative.CALLS in the order they arrived. Each test starts a fresh activity,
 * clears CALLS and captures the one discovery listener, which it then calls to stand in for the
 * network.
 */
package com.mivivex.control;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceDiscoveryTest
{
    /**
     * The type ends in a dot, and the shadow keys its listeners by this exact string.
     */
    static final String TYPE = "_control._tcp.";

    private ShadowNsdManager m_NsdManager;
    private NsdManager.DiscoveryListener m_Network;

    /**
     * Only the name and type are set; tests that resolve add the host and port later.
     */
    static NsdServiceInfo service(String name)
    {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(TYPE);
        return info;
    }

    @Before
    public void startDiscovery() throws Exception
    {
        m_NsdManager = ControlActivityTest.nsdManager(ControlActivityTest.start().get());
        ShadowNative.CALLS.clear();
        NetworkServiceDiscovery.instance().startDiscovery(TYPE);
        m_Network = m_NsdManager.getDiscoveryListeners(TYPE).get(0);
    }

    @Test
    public void foundAndLostServicesAreReported()
    {
        m_Network.onServiceFound(service("one"));
        m_Network.onServiceFound(service("two"));
        // "three" was never found, so losing it is expected to report nothing.
        m_Network.onServiceLost(service("three"));
        m_Network.onServiceLost(service("one"));

        assertEquals(asList("found one", "found two", "lost one"), ShadowNative.CALLS);
    }

    @Test
    public void sameTypeStartsOneDiscovery()
    {
        NetworkServiceDiscovery.instance().startDiscovery(TYPE);
        // Neither a second start with the same type nor the no-argument form may register another
        // listener.
        NetworkServiceDiscovery.instance().startDiscovery();

        assertEquals(1, m_NsdManager.getDiscoveryListeners(TYPE).size());
    }

    @Test
    public void failedStartReportsItsCodeAndCanBeRetried()
    {
        // The system drops the listener before it reports the failure.
        RuntimeEnvironment.getApplication().getSystemService(NsdManager.class).stopServiceDiscovery(m_Network);
        m_Network.onStartDiscoveryFailed(TYPE, NsdManager.FAILURE_MAX_LIMIT);

        // The code 4 is the value of FAILURE_MAX_LIMIT.
        assertEquals(asList("error Error starting Network Service Discovery, ErrorCode: 4"), ShadowNative.CALLS);
        NetworkServiceDiscovery.instance().startDiscovery(TYPE);
        assertEquals(1, m_NsdManager.getDiscoveryListeners(TYPE).size());
    }

    @Test
    public void resolvedServiceIsReportedWithAddressAndPort() throws Exception
    {
        NsdServiceInfo one = service("one");
        m_Network.onServiceFound(one);

        // An unknown name is expected to register no resolve listener and report nothing.
        NetworkServiceDiscovery.instance().resolveService("unknown");
        assertNull(m_NsdManager.getResolveListeners(one));

        NetworkServiceDiscovery.instance().resolveService("one");
        one.setHost(InetAddress.getByName("127.0.0.1"));
        one.setPort(4000);
        m_NsdManager.getResolveListeners(one).get(0).onServiceResolved(one);

        assertEquals(asList("found one", "resolved one 127.0.0.1:4000"), ShadowNative.CALLS);
    }

    @Test
    public void failedResolveReportsNameAndCode()
    {
        NsdServiceInfo one = service("one");
        m_Network.onServiceFound(one);

        NetworkServiceDiscovery.instance().resolveService("one");
        m_NsdManager.getResolveListeners(one).get(0).onResolveFailed(one, NsdManager.FAILURE_INTERNAL_ERROR);

        // The code 0 is the value of FAILURE_INTERNAL_ERROR.
        assertEquals(asList("found one", "error NSD Resolve failed for one, ErrorCode: 0"), ShadowNative.CALLS);
    }
}
