/*
 * Acts as a device launcher would: it resolves the manifest's launcher activity through the
 * package manager's launch intent and drives it through create, start, resume, visible and window
 * focus. It then prints the activity and application classes, the version name, the view tree and
 * the GL render mode. Nothing is asserted; the output is meant to be read.
 */
package com.renmelor.nbajam_wf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ea.game.nbajam.Update13Activity;

/**
 * The start: plays the host's part and launches the manifest's launcher activity.
 * Run it with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void launch() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        // This is null when the manifest declares no launcher activity, and then the next line
        // throws.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the named component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        // Focus is given last, so the render mode printed is the one set after the window gains
        // focus.
        Activity activity = Robolectric.buildActivity(launcher, main).create().start().resume().visible().windowFocusChanged(true).get();

        System.out.println("started " + activity.getClass().getName() + " in " + activity.getPackageName());
        System.out.println("application " + activity.getApplication().getClass().getName());
        System.out.println("version " + Update13Activity.getVersionName());
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        print(content, "");
        GLSurfaceView gl = (GLSurfaceView) ((ViewGroup) content).getChildAt(0);
        System.out.println("render mode " + (gl.getRenderMode() == GLSurfaceView.RENDERMODE_CONTINUOUSLY ? "continuous" : "when dirty"));
    }

    /**
     * Walks the tree depth-first and indents two spaces per level.
     */
    private static void print(View view, String indent)
    {
        System.out.println(indent + "view " + view.getClass().getName());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
