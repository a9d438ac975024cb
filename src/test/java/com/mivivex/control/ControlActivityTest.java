/*
 * Tests that starting ControlActivity under Robolectric replaces the NetworkServiceDiscovery and
 * Utils singletons and copies the demo data file into the app's files directory only when none is
 * there. They also test that the Utils methods read the device settings, set the window flag and
 * delete and scan media. The other test classes reuse start() and nsdManager(), so every test
 * begins from a freshly set-up activity.
 */
package com.mivivex.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest
{
    /** Starts the activity and waits for the threads that its start began (the data file copy). */
    static ActivityController<ControlActivity> start() throws InterruptedException
    {
        // The threads that exist before setup are recorded so that any thread the start spawns can
        // be told apart; without the join, the file assertions could run before the copy finishes.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class).setup();
        // Each new thread gets at most 5 seconds; a thread still running after that is left alone
        // and the test goes on.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread))
                thread.join(5000);
        return controller;
    }

    /**
     * The shadow of the system NSD service records the discovery and resolve listeners registered
     * with it, so tests can read them and call them as the network would.
     */
    static ShadowNsdManager nsdManager(Context context)
    {
        return Shadow.extract(context.getSystemService(Context.NSD_SERVICE));
    }

    @Test
    public void startMakesHelpersAndExtractsDemoData() throws Exception
    {
        // These are read before start so that the assertNotSame checks prove start made new
        // instances and did not keep the old ones.
        NetworkServiceDiscovery previousDiscovery = NetworkServiceDiscovery.instance();
        Utils previousUtils = Utils.instance();
        ControlActivity activity = start().get();

        assertNotNull(NetworkServiceDiscovery.instance());
        assertNotSame(previousDiscovery, NetworkServiceDiscovery.instance());
        assertNotSame(previousUtils, Utils.instance());
        assertEquals(activity.getFilesDir().getPath(), Utils.instance().dataPath());
        // The path is relative to the working directory, which is the module root when Maven runs
        // the tests.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/demo.x2d").toPath()),
                Files.readAllBytes(new File(activity.getFilesDir(), "demo.x2d").toPath()));
    }

    @Test
    public void startKeepsDemoDataAlreadyThere() throws Exception
    {
        // The application's files directory is the same one the activity later gets, so this file
        // is in place before start looks for it.
        File demo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "demo.x2d");
        Files.write(demo.toPath(), "older".getBytes("UTF-8"));

        start();

        assertEquals("older", new String(Files.readAllBytes(demo.toPath()), "UTF-8"));
    }

    @Test
    public void destroyStopsDiscovery() throws Exception
    {
        ActivityController<ControlActivity> controller = start();
        NetworkServiceDiscovery.instance().startDiscovery(NetworkServiceDiscoveryTest.TYPE);
        assertEquals(1, nsdManager(controller.get()).getDiscoveryListeners(NetworkServiceDiscoveryTest.TYPE).size());

        controller.destroy();

        // The shadow gives null, not an empty list, once no listener is left for the type, so this
        // shows destroy unregistered discovery.
        assertNull(nsdManager(controller.get()).getDiscoveryListeners(NetworkServiceDiscoveryTest.TYPE));
    }

    @Test
    public void deviceIdAndName() throws Exception
    {
        ControlActivity activity = start().get();
        // The ID is set after start, so deviceID must read the setting when it is called rather
        // than at startup.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "1234abcd");
        ShadowBuild.setManufacturer("Maker");

        assertEquals("1234abcd", Utils.instance().deviceID());
        ShadowBuild.setModel("X1");
        // "Maker" and "X1" are joined with a space, but a model that already begins with the
        // manufacturer is used as it stands, so "Maker X2" is not doubled.
        assertEquals("Maker X1", Utils.instance().deviceName());
        ShadowBuild.setModel("Maker X2");
        assertEquals("Maker X2", Utils.instance().deviceName());
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag() throws Exception
    {
        ControlActivity activity = start().get();

        Utils.instance().keepScreenOn(true);
        // The flag is one bit in the window attributes, so it is tested with a mask rather than
        // compared whole.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Utils.instance().keepScreenOn(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void deleteMediaFileDeletesAndScans() throws Exception
    {
        ControlActivity activity = start().get();
        File photo = new File(activity.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // Any AsyncTask work then runs at once on the calling thread, so its effects can be
        // checked as soon as the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Utils.instance().deleteMediaFile(photo.getPath());

        assertFalse(photo.exists());
        // The shadow records every path handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
    }
}
