/*
 * Application subclass whose startup only runs the default Application initialization.
 */
package com.renmelor.nbajam_wf;

import android.app.Application;

public class NBAApp extends Application {
	
	@Override
    public void onCreate() {
        super.onCreate();

    }
}
