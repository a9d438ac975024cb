// Stand-in for Qt's host activity (Qt's Android SDK, which no registry serves): a plain Activity
// that loads and runs no Qt. ControlActivity needs only Activity's own onCreate and onDestroy.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity
{
}
