/*
 * Gives native code device details, the app's files directory, screen-on control and media file
 * deletion, all through the activity passed to the constructor. The constructor stores itself as a
 * static instance so callers can reach it through instance(), which is null until one is built.
 * Window changes are posted to the UI thread and deletion runs on a background task.
 */
package com.mivivex.control;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.File;

public class Utils
{
    private static Utils m_Instance;
    private static final String TAG = "Utils";
    private Activity m_Activity;

    Utils(Activity activity)
    {
        m_Activity = activity;
        m_Instance = this;
    }

    public static Utils instance()
    {
        return m_Instance;
    }

    public String deviceID()
    {
        return Settings.Secure.getString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String deviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Example: manufacturer "Acme" with model "Acme X1" stays "Acme X1", while model "X1"
        // becomes "Acme X1"; the prefix check is case-sensitive.
        if (!model.startsWith(manufacturer))
            model = manufacturer + " " + model;
        return model;
    }

    public String dataPath()
    {
        return m_Activity.getFilesDir().getPath();
    }

    public void keepScreenOn(final boolean keepOn)
    {
        // Window flags must be changed on the UI thread, so the change is posted and this method
        // returns before it applies.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (keepOn)
                    m_Activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    m_Activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

    }

    public void deleteMediaFile(final String filePath)
    {
        // Delete the file and rescan its path so the media store forgets it
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params) {
                File f = new File(filePath);
                f.delete();
                // The result of delete is not checked, so the scan runs on the path even when
                // deletion failed; null MIME types and callback mean nothing is reported back.
                MediaScannerConnection.scanFile(m_Activity, new String[] { filePath }, null, null);
                return null;
            }
        };

        task.execute();
    }
}
