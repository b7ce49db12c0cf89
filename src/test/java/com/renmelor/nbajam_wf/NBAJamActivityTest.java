/*
 * Robolectric tests of NBAJamActivity's own wiring: the application class, the view tree, TV
 * detection, overscan, configuration changes and the count of multicast locks. @Before launches a
 * fresh activity for each test, and shutDown destroys it unless the test already did. wifi() gives
 * the shadow WifiManager, whose active lock count shows how many multicast locks are held.
 */
package com.renmelor.nbajam_wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ea.game.nbajam.Update13Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class NBAJamActivityTest
{
    private ActivityController<NBAJamActivity> controller;
    private NBAJamActivity activity;

    @Before
    public void launch()
    {
        controller = Robolectric.buildActivity(NBAJamActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void shutDown()
    {
        // The destroy test tears down the activity itself, so this guard skips a second destroy.
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
    }

    private ShadowWifiManager wifi()
    {
        return shadowOf(activity.getSystemService(WifiManager.class));
    }

    @Test
    public void launchShowsTheGlViewAndHoldsTheMulticastLock()
    {
        // The application built from the manifest must be NBAApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof NBAApp);
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout frame = (FrameLayout) content.getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof GLSurfaceView);
        // Launching by itself leaves exactly one multicast lock held.
        assertEquals(1, wifi().getActiveLockCount());
    }

    @Test
    public void isTvFollowsTheUiModeAndOnStartLaysOutInOverscan()
    {
        // isTV reads the mode on each call, so changing the shadow's mode changes the result
        // without a relaunch.
        assertFalse(ContentDownload.isTV(activity));
        shadowOf(activity.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(ContentDownload.isTV(activity));

        // The overscan flag was set during launch, before the mode change above.
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN, flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN);
    }

    @Test
    public void configurationChangesReachTheRunningActivity()
    {
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The controller still holds the same instance after the change, so the activity was not
        // recreated.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
    }

    @Test
    public void destroyReleasesTheMulticastLockAndALaterHoldTakesANewOne()
    {
        // A hold while the launch lock is already held keeps the count at 1.
        Update13Activity.holdMulticastLock();
        assertEquals(1, wifi().getActiveLockCount());

        // Destroying the activity releases the lock.
        controller.destroy();
        assertEquals(0, wifi().getActiveLockCount());

        Update13Activity.holdMulticastLock();
        assertEquals(1, wifi().getActiveLockCount());
        // A second release with nothing held leaves the count at 0.
        Update13Activity.releaseMulticastLock();
        Update13Activity.releaseMulticastLock();
        assertEquals(0, wifi().getActiveLockCount());
    }
}
