/*
 * Wraps Android's NsdManager DNS-SD discovery and forwards service found, lost, resolved and error
 * events to the native callbacks in Native. initialise must run first: it makes this object the
 * static instance, fetches the NsdManager and builds both listeners. Found services are kept in a
 * list, so resolveService can later turn a name into an NsdServiceInfo and resolve it.
 * m_ServiceType records the requested type, which lets startDiscovery skip a repeat request and
 * tells stopDiscovery whether a discovery is running.
 */
package com.mivivex.control;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.util.ArrayList;

public class NetworkServiceDiscovery {

    /**
     * Set by initialise, so instance() returns null until then and the most recently initialised
     * object afterwards.
     */
    private static NetworkServiceDiscovery INSTANCE;
    private static final String TAG = "NSD";
    private NsdManager m_NSDManager;
    private ArrayList<NsdServiceInfo> m_Services;
    private NsdManager.DiscoveryListener m_DiscoveryListener;
    private NsdManager.ResolveListener m_ResolveListener;
    /**
     * Type of the discovery currently requested, or null when none is; it also serves as the
     * started flag.
     */
    private String m_ServiceType;

    public void initialise(Context context)
    {
        INSTANCE = this;

        m_NSDManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        m_Services = new ArrayList<NsdServiceInfo>();
        initializeDiscoveryListener();
        initializeResolveListener();
    }

    public static NetworkServiceDiscovery instance()
    {
        return INSTANCE;
    }

    private void initializeDiscoveryListener()
    {
        m_DiscoveryListener = new NsdManager.DiscoveryListener()
        {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode)
            {
                // The system has already dropped the listener; clearing the type lets a retry start.
                m_ServiceType = null;
                Native.onNSDError("Error starting Network Service Discovery, ErrorCode: " + errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode)
            {
                //This means that the stopDiscovery has failed
                Native.onNSDError("Error stopping Network Service Discovery, ErrorCode: " + errorCode);
            }

            @Override
            public void onDiscoveryStarted(String regType) { }

            @Override
            public void onDiscoveryStopped(String serviceType) { }

            @Override
            public void onServiceFound(NsdServiceInfo service)
            {
                //This means we've found a service
                Log.d(TAG, "Vicon service discovered: " + service.getServiceName());
                // Added without a name check, so a service reported twice appears twice, and
                // onServiceLost removes only the first match.
                m_Services.add(service);

                Native.onNSDServiceFound(service.getServiceName());
            }

            @Override
            public void onServiceLost(NsdServiceInfo service)
            {
                Log.e(TAG, "Service lost: " + service);
                for (NsdServiceInfo s : m_Services)
                {
                    if (s.getServiceName().equals(service.getServiceName()))
                    {
                        // The break right after this is needed, because continuing a for-each
                        // after removing from the list would throw
                        // ConcurrentModificationException.
                        m_Services.remove(s);
                        Native.onNSDServiceLost(service.getServiceName());
                        break;
                    }
                }
            }
        };
    }

    private void initializeResolveListener()
    {
        m_ResolveListener = new NsdManager.ResolveListener()
        {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode)
            {
                //This means that the supplied service has failed to resolve.
                Native.onNSDError("NSD Resolve failed for " + serviceInfo.getServiceName() + ", ErrorCode: " + errorCode);
            }

            // Passes the resolved host address as text and the port to native code, which can then
            // connect.
            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo)
            {
                //This means you can now connect to the service
                Native.onNSDServiceResolved(serviceInfo.getServiceName(), serviceInfo.getHost().getHostAddress(), serviceInfo.getPort());
            }
        };
    }

    public void startDiscovery(String serviceType)
    {
        // Example: calling startDiscovery("_a._tcp") twice calls discoverServices once; a
        // different type calls it again with the same listener.
        if (m_ServiceType == null || !m_ServiceType.equals(serviceType))
        {
            m_NSDManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, m_DiscoveryListener);
            m_ServiceType = serviceType;
        }
    }

    public void startDiscovery()
    {
        if (m_ServiceType != null)
            startDiscovery(m_ServiceType);
    }

    public void stopDiscovery()
    {
        if (m_DiscoveryListener != null)
        {
            // May have been called on exit before a service type was added - so just clear the listeners
            if (m_ServiceType != null)
            {
                m_NSDManager.stopServiceDiscovery(m_DiscoveryListener);
                m_ServiceType = null;
            }
            // Clearing the listener makes any later call return at the null check above.
            m_DiscoveryListener = null;
            m_ResolveListener = null;
        }
    }

    /**
     * Matches by exact name against the found list and resolves the first match; an unknown name
     * does nothing. The result arrives later through onServiceResolved or onResolveFailed.
     */
    public void resolveService(String service_name)
    {
        for (NsdServiceInfo service : m_Services)
        {
            if (service.getServiceName().equals(service_name))
            {
                //Service found, now resolve
                m_NSDManager.resolveService(service, m_ResolveListener);
                break;
            }
        }
    }
}
