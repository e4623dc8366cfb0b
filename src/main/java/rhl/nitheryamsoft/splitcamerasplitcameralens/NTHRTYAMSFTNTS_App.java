/*
 * Keeps the application object in a static field once it is created, so getInstance returns it
 * anywhere afterwards and null before.
 */
package rhl.nitheryamsoft.splitcamerasplitcameralens;

import androidx.multidex.MultiDexApplication;

public class NTHRTYAMSFTNTS_App extends MultiDexApplication {
    private static NTHRTYAMSFTNTS_App app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static NTHRTYAMSFTNTS_App getInstance() {
        return app;
    }
}
