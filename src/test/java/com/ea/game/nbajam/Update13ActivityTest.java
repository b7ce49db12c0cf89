/*
 * Robolectric tests of the behaviour that NBAJamActivity gets from Update13Activity: gamepad
 * slots, immersive mode and render mode on focus change, key forwarding, network, manifest and
 * audio queries, the rate-this-app prompt, links, text dialogs, and minimize and exit. Each test
 * calls launch() itself, so it can first set up the shadows (input devices, build model) that
 * onCreate must see. Update13Activity's static methods take no instance and act on the activity
 * launched in the same test. Dialogs are read after the main looper runs idle, and started intents
 * are read from the application's shadow.
 */
package com.ea.game.nbajam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmelor.nbajam_wf.NBAJamActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.Permission;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Update13ActivityTest
{
    /**
     * These are the same six flags as ContentDownload's mask. Assertions AND the view's visibility
     * with this value, so any other bits set on the view do not affect them.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    private ActivityController<NBAJamActivity> controller;
    private Update13Activity activity;

    private void launch()
    {
        controller = Robolectric.buildActivity(NBAJamActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void shutDown()
    {
        // A null activity means the test never launched. Tests such as the plug-in test destroy
        // the controller themselves, so this guard skips a second destroy.
        if (activity != null && !activity.isDestroyed()) {
            controller.destroy();
        }
    }

    private static void addDevice(int id, int sources)
    {
        InputManager im = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        shadowOf(im).addInputDevice(new InputDevice.Builder().setId(id).setSources(sources).build());
    }

    private static Intent nextStarted()
    {
        // Each call removes the oldest intent recorded as started and returns it, or returns null
        // when none is left. Two calls in a row therefore read two different starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static AlertDialog shownDialog()
    {
        // Running the looper idle lets posted work show the dialog first. getLatestDialog returns
        // the most recent dialog of the run, even one that has been dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which)
    {
        // Running the looper idle after the click lets the button handler and the dismissal finish
        // before the assertions.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gamepadAttachedAtLaunchTakesTheFirstSlot()
    {
        addDevice(7, InputDevice.SOURCE_GAMEPAD);
        launch();
        // Device 7 is present when onCreate scans the input devices, so it takes slot 0.
        assertEquals(7, activity.gamepadIDs[0]);
    }

    @Test
    public void gamepadOnABannedModelTakesNoSlot()
    {
        // The model is set before launch. The activity gives no slot on this model, so the array
        // stays equal to a fresh all-zero array of MAX_GAMEPAD.
        ShadowBuild.setModel("XT1080");
        addDevice(7, InputDevice.SOURCE_GAMEPAD);
        launch();
        assertArrayEquals(new int[activity.MAX_GAMEPAD], activity.gamepadIDs);
    }

    @Test
    public void gamepadsPluggedInAndOutUpdateTheSlots()
    {
        launch();
        // This reads InputManagerGlobal's private listener list. The last entry is taken to be the
        // one the activity has just registered, and the real listener is read from each entry's
        // mListener field.
        List<?> delegates = ReflectionHelpers.getField(InputManagerGlobal.getInstance(), "mInputDeviceListeners");
        InputManager.InputDeviceListener listener = ReflectionHelpers.getField(delegates.get(delegates.size() - 1), "mListener");

        // The devices go into the shadow before the notifications, so a lookup by id finds their
        // sources. Keyboard 10 takes no slot, so slot 1 stays 0.
        addDevice(9, InputDevice.SOURCE_GAMEPAD);
        addDevice(10, InputDevice.SOURCE_KEYBOARD);
        listener.onInputDeviceAdded(9);
        listener.onInputDeviceAdded(10);
        assertEquals(9, activity.gamepadIDs[0]);
        assertEquals(0, activity.gamepadIDs[1]);

        // Removing device 9 clears slot 0, which leaves the whole array at zero.
        listener.onInputDeviceRemoved(9);
        assertArrayEquals(new int[activity.MAX_GAMEPAD], activity.gamepadIDs);

        // After teardown no registered entry still holds this listener, which shows that destroy
        // unregisters it.
        controller.pause().stop().destroy();
        for (Object delegate : delegates) {
            assertNotSame(listener, ReflectionHelpers.getField(delegate, "mListener"));
        }
    }

    @Test
    public void focusTogglesImmersiveModeAndTheRenderMode()
    {
        launch();
        // The content's first child is the FrameLayout built in MultiplayerActivity, and the
        // frame's first child is the GLSurfaceView.
        View frame = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        GLSurfaceView gl = (GLSurfaceView) ((ViewGroup) frame).getChildAt(0);

        // Gaining focus sets every immersive bit and continuous rendering. Losing focus clears
        // those bits and switches to render-when-dirty.
        controller.windowFocusChanged(true);
        assertEquals(IMMERSIVE, frame.getSystemUiVisibility() & IMMERSIVE);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, gl.getRenderMode());

        controller.windowFocusChanged(false);
        assertEquals(0, frame.getSystemUiVisibility() & IMMERSIVE);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, gl.getRenderMode());
    }

    @Test
    public void keysAnswerWhatTheServicePlatformHandlerAnswers()
    {
        // The stub EASPHandler answers false to every key, so false here shows that the activity
        // does not consume BACK itself.
        launch();
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void networkFactsComeFromTheActiveNetwork() throws Exception
    {
        launch();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        WifiManager wm = activity.getSystemService(WifiManager.class);
        DhcpInfo dhcp = new DhcpInfo();
        // The address and mask are nonzero patterns that GetSelfIPAddress and GetNetMask must
        // return unchanged while the active network is Wi-Fi.
        dhcp.ipAddress = 0x0501A8C0;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wm).setDhcpInfo(dhcp);

        // DHCP info is already set, yet with no active network all three queries give 0 or false.
        // So each of them checks the active network first.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, Update13Activity.GetSelfIPAddress());
        assertFalse(Update13Activity.isWifiEnabled());
        assertFalse(Update13Activity.isWifiStateEnabled());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(0x0501A8C0, Update13Activity.GetSelfIPAddress());
        assertEquals(0x00FFFFFF, Update13Activity.GetNetMask());
        assertTrue(Update13Activity.isWifiEnabled());
        assertTrue(Update13Activity.isWifiStateEnabled());

        // isWifiStateEnabled reads WifiManager's own enabled state, so it turns false even though
        // the active network still claims Wi-Fi.
        wm.setWifiEnabled(false);
        assertFalse(Update13Activity.isWifiStateEnabled());

        // Ethernet reads this machine's eth0: its first IPv4 address, first octet lowest, or 0.
        int expected = 0;
        // The expected value comes from the JVM's real eth0, so it depends on the machine running
        // the test. It stays 0 when there is no eth0 or no non-loopback IPv4 address. Reading
        // little-endian puts the first octet in the lowest byte; for example, bytes 10, 0, 0, 2
        // give 0x0200000A.
        NetworkInterface eth0 = NetworkInterface.getByName("eth0");
        for (InetAddress address : eth0 == null ? Collections.<InetAddress>emptyList() : Collections.list(eth0.getInetAddresses())) {
            if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                expected = ByteBuffer.wrap(address.getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
                break;
            }
        }
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(expected, Update13Activity.GetSelfIPAddress());

        // startWifiSettings returns true and starts the system Wi-Fi settings screen.
        assertTrue(Update13Activity.startWifiSettings());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void appFactsComeFromTheManifest()
    {
        launch();
        // The version name and package are expected to match the test build's manifest.
        assertEquals("1.0", Update13Activity.getVersionName());
        assertEquals("com.renmelor.nbajam_wf", Update13Activity.getManifestPackageName());
        assertEquals(activity.getFilesDir().getAbsolutePath(), Update13Activity.getApplicationDocumentsFolder());
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        // isAnyMusicPlaying follows AudioManager's music-active state in both directions.
        audio.setIsMusicActive(true);
        assertTrue(Update13Activity.isAnyMusicPlaying());
        audio.setIsMusicActive(false);
        assertFalse(Update13Activity.isAnyMusicPlaying());
    }

    @Test
    public void rateButtonOpensTheStoreAndBansThePrompt()
    {
        launch();
        // The arguments are the title, the message, then the positive, neutral and negative
        // labels, as the assertions show.
        Update13Activity.rateThisApp("Rate", "Like it?", "Rate now", "Later", "No");
        AlertDialog dialog = shownDialog();
        assertEquals("Rate", shadowOf(dialog).getTitle());
        assertEquals("Like it?", shadowOf(dialog).getMessage());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // The positive button opens the store's details page for this package and saves
        // BannedRTA=true in the "Update13" preferences.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.renmelor.nbajam_wf", market.getDataString());
        assertTrue(activity.getSharedPreferences("Update13", 0).getBoolean("BannedRTA", false));
    }

    @Test
    public void laterAsksAgainAndNoNeverAgain()
    {
        launch();
        Update13Activity.rateThisApp("Rate", "Like it?", "Rate now", "Later", "No");
        AlertDialog first = shownDialog();
        // The neutral button only closes the dialog and bans nothing, so the next call builds a
        // new dialog.
        click(first, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(first.isShowing());

        Update13Activity.rateThisApp("Rate", "Like it?", "Rate now", "Later", "No");
        AlertDialog second = shownDialog();
        assertNotSame(first, second);
        // The negative button bans the prompt. The third call shows no new dialog, so the latest
        // dialog is still the second one, and no intent was started at any point.
        click(second, DialogInterface.BUTTON_NEGATIVE);

        Update13Activity.rateThisApp("Rate", "Like it?", "Rate now", "Later", "No");
        assertSame(second, shownDialog());
        assertNull(nextStarted());
    }

    @Test
    public void ratePromptIsNeverShownOnTv()
    {
        launch();
        // In television mode no dialog is built, so getLatestDialog stays null.
        shadowOf(activity.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Update13Activity.rateThisApp("Rate", "Like it?", "Rate now", "Later", "No");
        assertNull(shownDialog());
    }

    @Test
    public void linksOpenAViewIntent()
    {
        launch();
        // openUrl and openVcastUrl both start ACTION_VIEW with the URL as the intent's data.
        Update13Activity.openUrl("https://example.com/a");
        Intent first = nextStarted();
        assertEquals(Intent.ACTION_VIEW, first.getAction());
        assertEquals("https://example.com/a", first.getDataString());
        Update13Activity.openVcastUrl("https://example.com/b");
        assertEquals("https://example.com/b", nextStarted().getDataString());
    }

    @Test
    public void staticTextShowsInADialogThatOkCloses()
    {
        launch();
        Update13Activity.showStaticText("Terms of play");
        AlertDialog dialog = shownDialog();
        // The text is read back from the standard message view of the dialog.
        assertEquals("Terms of play", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void minimizeShowsHomeAndForceExitFinishesAndExits()
    {
        launch();
        // minimizeApp returns true and starts the home screen in a new task.
        assertTrue(Update13Activity.minimizeApp());
        Intent home = nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        final int[] status = {-1};
        // forceExit ends with System.exit. This manager records the status in checkExit and
        // throws, so the JVM keeps running. The empty checkPermission lets the manager be
        // installed and removed. A JDK that refuses runtime security managers fails here.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit trapped");
            }
        });
        try {
            Update13Activity.forceExit();
        } catch (SecurityException trapped) {
        } finally {
            // Removing the manager in finally means later tests no longer have their exits
            // trapped.
            System.setSecurityManager(null);
        }
        // The activity finishes before exit is called, and the exit status is 0.
        assertTrue(activity.isFinishing());
        assertEquals(0, status[0]);
    }
}
