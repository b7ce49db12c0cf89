package com.ea.easp;

import android.app.Activity;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the service-platform SDK's handler, which can't be had. It shows no screen of its
 * own, so it consumes no key.
 */
public class EASPHandler
{
    public EASPHandler(Activity activity, FrameLayout frameLayout, GLSurfaceView glView)
    {
    }

    public void onCreate()
    {
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }

    public void onDestroy()
    {
    }
}
