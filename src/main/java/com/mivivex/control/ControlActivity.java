package com.mivivex.control;

import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.qtproject.qt5.android.bindings.QtActivity;

/**
 * Qt host activity. It creates the discovery and utility objects whose static instance() accessors
 * return them.
 */
public class ControlActivity extends QtActivity
{
    private final static String TAG = "Control";
    private static NetworkServiceDiscovery m_NSD;
    private static Utils m_Utils;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "OnCreate");
        // A new discovery object is built on every onCreate, and initialise replaces the static
        // instance.
        m_NSD = new NetworkServiceDiscovery();
        m_NSD.initialise(this);

        m_Utils = new Utils(this);

        copyDataFiles();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy()
    {
        // Discovery is stopped before the Qt activity tears down.
        m_NSD.stopDiscovery();
        super.onDestroy();
    }

    /** A helper function that copies files from the assets directory to internal storage */
    void copyDataFiles()
    {
        // The files to copy:
        final String[] assetFiles = new String[] {"demo.x2d"};

        // The destination directory:
        final String outDir = getFilesDir().getPath() + "/";

        // copy all the listed files in a separate thread
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Any failure ends extraction of the remaining files and is only printed.
                try
                {
                    // Check if the directory exists
                    File outDirFile = new File(outDir);
                    // mkdirs also creates missing parent directories.
                    if (!outDirFile.exists())
                        outDirFile.mkdirs();

                    for (String assetFile : assetFiles)
                    {
                        String outFile = outDir + assetFile;

                        // Extract a file from the assets
                        File outFileFile = new File(outFile);
                        // An existing file is never overwritten, so an asset is extracted once and
                        // later asset changes do not replace an older copy.
                        if (!outFileFile.exists())
                        {
                            Log.i(TAG, "Extracting " + outFile);
                            InputStream is = getAssets().open(assetFile);
                            // Written under another name first, so a failed copy is not kept as the file.
                            File partFile = new File(outFile + ".part");
                            OutputStream os = new FileOutputStream(partFile);
                            byte buf[] = new byte[1024];
                            // read returns -1 at end of stream, which ends the loop.
                            for (int length = is.read(buf); length > 0; length = is.read(buf))
                                os.write(buf, 0, length);
                            os.flush();
                            os.close();
                            is.close();
                            partFile.renameTo(outFileFile);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
