/*
 * Stand-in for androidx.multidex, which is not served here: a plain Application. The app runs in
 * Robolectric, where one dex file is no limit.
 */
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
