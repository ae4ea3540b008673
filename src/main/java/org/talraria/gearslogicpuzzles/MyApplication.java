/*
 * Application subclass whose onCreate only runs the platform's default startup.
 */
package org.talraria.gearslogicpuzzles;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
    }
}
