/*
 * Hosts the game's main activity: a static initializer loads the native game library, and the
 * native setters pass gamepad, touchscreen, TV and overscan availability to it during onCreate and
 * onStart. onCreate stores the activity and a main-thread Handler in static fields. Every static
 * helper below (network address, Wi-Fi state, multicast lock, dialogs, URLs, version) reads those
 * fields, so they work only after onCreate has run. Input devices are tracked in a fixed slot
 * array that a listener keeps current. Lifecycle and key events are forwarded to the EASP handler,
 * and onDestroy undoes the multicast lock and the listener registration.
 */
package com.ea.game.nbajam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.ea.EAMAudio.EAMAudioCoreWrapper;
import com.ea.easp.EASPHandler;
import com.ea.googleplus.MultiplayerActivity;
import com.renmelor.nbajam_wf.ContentDownload;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class Update13Activity extends MultiplayerActivity
{
    private static final boolean bIsDebug = false;

    /**
     * Stays false whatever bIsDebug is set to.
     */
    private static final boolean bLogOn = false && bIsDebug;

    /**
     * Set in onCreate and never cleared. Every static helper dereferences it, so calling one
     * before onCreate throws a NullPointerException.
     */
    private static Activity context = null;
    /**
     * Created in onCreate on the main thread, so runnables posted through _postOnHandler run on
     * the UI thread, where dialogs must be built.
     */
    private static Handler handler = null;
    /**
     * Lazily filled by getManifestPackageName and then reused. It stays empty rather than null
     * after a failed lookup, so the lookup is not retried.
     */
    private static String mManifestPackageName = null;
    /**
     * Shared by holdMulticastLock and releaseMulticastLock. It is null whenever no lock object
     * exists, so the next hold creates a fresh one.
     */
    private static WifiManager.MulticastLock mcLock = null;

    static
    {
        System.loadLibrary("nbajam");
    }

    private EASPHandler easpHandler;

    private Tracker tracker;

    private InputManager.InputDeviceListener inputDeviceListener;

    private native void nativeSetHardwareFeatureGamepad(int enabled);
    private native void nativeSetHardwareFeatureTouchscreen(int enabled);
    private native void nativeSetHardwareTV(int enabled);
    private native void nativeSetHardwareOverscan(int enabled);

    // Device models on which detected gamepads are ignored.
    private static final String[] bannedGamepadModels = {"XT1080", "XT1053", "GT-I9506", "HTC One", "HTC One S", "LG-D802", "LG-D400", "LG-D405"};
    /**
     * Holds the model list as a set so setupInputManager can test Build.MODEL with one exact,
     * case-sensitive lookup. A model name like "HTC One X" does not match "HTC One".
     */
    private static final Set<String> bannedGamepads = new HashSet<String>(Arrays.asList(bannedGamepadModels));

    final int MAX_GAMEPAD = 10;
    /**
     * Slot table of connected gamepad device IDs, where 0 marks a free slot. Additions take the
     * first free slot and are dropped silently when all ten are full. Removals clear every slot
     * holding that ID.
     */
    int[] gamepadIDs = new int[MAX_GAMEPAD];

    /**
     * Registers a listener for later hot-plug changes, then scans the devices already attached.
     * The scan is needed because the listener does not report devices that were present before
     * registration.
     */
    private void setupInputManager()
    {
        InputManager im = (InputManager)getSystemService(Context.INPUT_SERVICE);

        im.registerInputDeviceListener(inputDeviceListener = new InputManager.InputDeviceListener() {
            @Override
            public void onInputDeviceAdded(int deviceId) {
                InputDevice dev = InputDevice.getDevice(deviceId);
                int sources = dev.getSources();
                // device must report itself as a gamepad to use.
                if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
                    _log("inputDevice Added");
                    nativeSetHardwareFeatureGamepad(1);
                    // A device added twice gets two slots. Removal clears both, because that loop
                    // does not stop at the first match.
                    for (int i = 0; i < MAX_GAMEPAD; i++) {
                        if (gamepadIDs[i] == 0) {
                            gamepadIDs[i] = deviceId;
                            break;
                        }
                    }
                }
            }

            @Override
            public void onInputDeviceChanged(int deviceId) {
                _log("inputDevice Changed");
            }

            @Override
            public void onInputDeviceRemoved(int deviceId) {
                // Clears the departed ID first, then scans for any survivor. Only when the second
                // loop runs off the end (i == 10) are no gamepads left to report.
                int i;
                for (i = 0; i < MAX_GAMEPAD; i++)
                    if (gamepadIDs[i] == deviceId) gamepadIDs[i] = 0;

                for (i = 0; i < MAX_GAMEPAD; i++) {
                    if (gamepadIDs[i] != 0) break; // at least 1 gamepad found
                }
                if (i == MAX_GAMEPAD) {
                    nativeSetHardwareFeatureGamepad(0); // No valid gamepads left.
                }
            }
        },null);

        int[] deviceIDs = im.getInputDeviceIds();

        for(int deviceId: deviceIDs) {
            InputDevice dev = im.getInputDevice(deviceId);
            int sources = dev.getSources();
            // device must be a gamepad or a joystick to use.
            if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) || ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {
                _log("GAMEPAD device found");
                if (!bannedGamepads.contains(android.os.Build.MODEL)) {
                    nativeSetHardwareFeatureGamepad(1);
                    for (int i = 0; i < MAX_GAMEPAD; i++) {
                        if (gamepadIDs[i] == 0) {
                            gamepadIDs[i] = deviceId;
                            break;
                        }
                    }
                } else {
                    _log("but GAMEPAD disabled for this model "+android.os.Build.MODEL);
                }
            }
            // Touchscreen detection is independent of the gamepad branch, so one device may report
            // both features.
            if ((sources & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) {
                _log("TOUCH SCREEN device found");
                nativeSetHardwareFeatureTouchscreen(1);
            }
        }
    }

    /**
     * Static context and handler are set before anything else, because holdMulticastLock and later
     * static helpers read them.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        handler = new Handler();

        tracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
        // The "&sc"="start" parameter marks this hit as the start of a new analytics session.
        tracker.send(MapBuilder.createEvent("UX", "appstart", null, null).set("&sc", "start").build());

        // The EASP handler receives the frame layout and GL view created by the superclass, and it
        // must exist before the key, configuration and destroy callbacks forward to it.
        easpHandler = new EASPHandler(this, mFrameLayout, mGLView);
        easpHandler.onCreate();
        EAMAudioCoreWrapper.init();

        setContentView(mFrameLayout);

        holdMulticastLock();
        // InputManager device listeners need Jelly Bean (API 16). Older devices fall back to the
        // package manager's touchscreen feature flag and report no gamepads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setupInputManager();
            boolean isTV = ContentDownload.isTV(this);
            nativeSetHardwareTV(isTV?1:0); // So native code knows the "play on TV" feature is available
            _log("IS THIS IS A TELEVISION DEVICE = "+isTV);
        } else if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
            nativeSetHardwareFeatureTouchscreen(1);
            _log("TOUCH SCREEN device found");
        }

        _log("MODEL="+android.os.Build.MODEL);
        _log("DEVICE="+android.os.Build.DEVICE);
    }

    /**
     * Runs on every start, not only the first, so overscan is re-applied after the activity
     * returns from the background.
     */
    public void onStart()
    {
        super.onStart();

        if ("ADT-1".equals(Build.MODEL)) {
            nativeSetHardwareOverscan(1); // So native code knows the "overscan" feature is available
        }
        ContentDownload.trySetOverscan(this, true);
    }

    public static String getApplicationDocumentsFolder() {
        return ContentDownload.getApplicationDocumentsFolder(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        easpHandler.onConfigurationChanged(newConfig);
    }

    /**
     * The superclass result is discarded; whether the key is consumed is decided only by the EASP
     * handler. onKeyUp does the same.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        super.onKeyDown(keyCode, event);
        return easpHandler.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        super.onKeyUp(keyCode, event);
        return easpHandler.onKeyUp(keyCode, event);
    }

    /**
     * Rendering runs continuously only while the window has focus. Without focus the GL view
     * redraws only on request, which stops the frame loop while dialogs or other apps cover it.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ContentDownload.tryEnterImmersiveMode(mFrameLayout);
            if (mGLView != null) {
                mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            }
        } else {
            ContentDownload.tryExitImmersiveMode(mFrameLayout);
            if (mGLView != null) {
                mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }

        }
    }

    /**
     * Teardown runs before super.onDestroy so the service lookups still use a live activity. The
     * listener is unregistered only if setupInputManager ran, which it does only on API 16 and
     * later.
     */
    protected void onDestroy()
    {
        easpHandler.onDestroy();
        releaseMulticastLock();
        if (inputDeviceListener != null) {
            ((InputManager)getSystemService(Context.INPUT_SERVICE)).unregisterInputDeviceListener(inputDeviceListener);
        }
        super.onDestroy();
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
    }

    public static String getBuildModel()
    {
        return android.os.Build.MODEL;
    }

    public static String getDeviceName()
    {
    	return android.os.Build.DEVICE;
    }

    /**
     * Returns the device's IPv4 address packed into an int with the first octet in the lowest
     * byte, or 0 when there is no active network, the network is neither Wi-Fi nor Ethernet, or
     * the lookup fails.
     */
    public static int GetSelfIPAddress()
    {
    	int ip = 0;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ani = connManager.getActiveNetworkInfo();

        if (ani!=null) {
            if(ani.getType() == ConnectivityManager.TYPE_WIFI) {
                try
                {
                    WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    int addr=myWifiManager.getDhcpInfo().ipAddress;
                    // The DHCP address is read low byte first. For example, 0x0A01A8C0 prints as
                    // 192.168.1.10.
                    _log("wifi ip address = " + (addr & 0xFF) + "." + ((addr >> 8) & 0xFF) + "." + ((addr >> 16) & 0xFF) + "." + (addr >> 24
                            & 0xFF));
                    ip = myWifiManager.getDhcpInfo().ipAddress;
                }  catch (Throwable t)
                {
                    _log("JNI Exception getting wifi ip addr (caught in Java code):");
                    t.printStackTrace();
                }
            }

            else if(ani.getType() == ConnectivityManager.TYPE_ETHERNET ) {
                try {
                    Enumeration<NetworkInterface> en = NetworkInterface
                            .getNetworkInterfaces();
                    while (en.hasMoreElements()) {
                        NetworkInterface ni = en.nextElement();
                        // Only the interface named exactly "eth0" is examined. The first
                        // non-loopback IPv4 address on it is returned, and IPv6 addresses are
                        // skipped.
                        if (ni.getName().equals("eth0")) {

                            Enumeration<InetAddress> addrs = ni
                                    .getInetAddresses();
                            while (addrs.hasMoreElements()) {
                                InetAddress eaddr = addrs.nextElement();
                                if (!eaddr.isLoopbackAddress()) {
                                    if(eaddr instanceof Inet4Address) {
                                        _log("ehternet ip address =" + eaddr.getHostAddress() );
                                        byte[] addr = eaddr.getAddress();
                                        return (addr[3] & 0xff) << 24
                                                | (addr[2] & 0xff) << 16
                                                | (addr[1] & 0xff) << 8
                                                | (addr[0] & 0xff);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    _log("JNI Exception getting ethernet ip addr (caught in Java code):");
                    ex.printStackTrace();
                }
            }
        }
        return ip;
    }

    /**
     * Finishes the activity and then ends the whole process with status 0. Code after this call
     * never runs.
     */
    public static void forceExit()
    {
        _log("JNI forceExit()");
    	context.finish();

    	System.exit(0);
    }

    /**
     * Returns true only when Wi-Fi is switched on, its state is WIFI_STATE_ENABLED, and the active
     * network reports connected. The active-network check does not look at the network's type. Any
     * exception yields false.
     */
    public static boolean isWifiStateEnabled()
    {
        boolean result = false;
        try
        {
	        WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            result = myWifiManager.isWifiEnabled()?true:false;
            if (result == false) {
                return result;
            }

            result = false;
            if (myWifiManager.getWifiState()==WifiManager.WIFI_STATE_ENABLED) {
                _log("WifiState=" + myWifiManager.getWifiState());
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    if (ni == null) return false;
                    if (ni != null && ni.isConnected()) {
                        return true;
                    } else {
                        result = false;
                    }
                }
            }
        }
        catch (Throwable t)
        {
            System.err.println("JNI Exception (caught in Java code):");
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Because this relies on GetSelfIPAddress, a wired Ethernet address also counts as true here.
     */
    public static boolean isWifiEnabled()
    {
        // Treat the network as available only when the device has an IP address.
        return GetSelfIPAddress() == 0 ? false : true;
    }

    /**
     * Returns true at once. The home-screen intent is posted to the UI thread and runs later,
     * which sends the app to the background without finishing it.
     */
    public static boolean minimizeApp() {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startMain);

            }
        });

        return true;
    }

    /**
     * Returns false if starting the Wi-Fi settings screen throws, for example when no activity
     * handles that intent.
     */
    public static boolean startWifiSettings() {
        boolean result = true;
        try {
            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Throwable t) {
            result = false;
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Falls back to the fixed string "NO_VERSION_AVAILABLE" when the package lookup fails, so
     * callers always get a non-null string.
     */
    public static String getVersionName() {

        String versionName;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "NO_VERSION_AVAILABLE";
        }

        return versionName;
    }

    /**
     * Returns the Wi-Fi DHCP netmask as an int, or 0 if the Wi-Fi service or DHCP lookup throws.
     * Nothing checks whether Wi-Fi is the active network.
     */
    public static int GetNetMask() {
        int netmask = 0;

        try {
            WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            netmask = myWifiManager.getDhcpInfo().netmask;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return netmask;
    }


    /**
     * Reports whether any app is currently playing music through the audio system. It returns
     * false on error.
     */
    public static boolean isAnyMusicPlaying()
    {
        boolean res = false;
        try{
            AudioManager systemService = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            res = systemService.isMusicActive();
        }catch (Throwable t)
        {
            t.printStackTrace();
        }

        return res;
    }

    /**
     * Creates the lock at most once and acquires it only if it is not already held. Repeated calls
     * therefore never stack extra acquisitions on the lock's count. Failures are printed and
     * swallowed, so the activity still starts.
     */
    public static void holdMulticastLock() {
        try {
            WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (myWifiManager != null) {
                if (mcLock == null) {
                    mcLock = myWifiManager.createMulticastLock("nbaLock");
                }
                if (mcLock.isHeld() == false) {
                    mcLock.acquire();
                }
                _log("broadcast enabled since holdMulticastLock had no errors!");
            }
        } catch (Throwable t) {
            System.err.println("broadcast WAS NOT SET since holdMulticastLock got error:");
            t.printStackTrace();
        }
    }

    /**
     * Releases the lock and drops the reference only when it is held, so calling this twice or
     * before any hold is harmless.
     */
    public static void releaseMulticastLock() {
        try {
            if ((mcLock != null) && mcLock.isHeld()) {
                mcLock.release();
                mcLock = null;
            }
            Update13Activity._log("broadcast disabled since releaseMulticastLock had no errors!");
        } catch (Throwable t) {
            Update13Activity._log("error in releaseMulticastLock");
            t.printStackTrace();
        }
    }

    /**
     * Shows the rating prompt unless the device is a TV or the "BannedRTA" preference is already
     * true. "Rate" and "No" both set that flag so the prompt never returns, while "Later" leaves
     * it unset so a later call shows it again.
     */
    public static void rateThisApp(final String title,
                                   final String body,
                                   final String rate,
                                   final String rate_later,
                                   final String rate_no) {
        if (!ContentDownload.isTV(context)) {
            final SharedPreferences sp = _getSharedPreference();
            boolean isBanned = sp.getBoolean("BannedRTA", false);
            if (!isBanned) {
                _postOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(body).setPositiveButton(rate, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the store page through a market URI built from the package
                                // name read from the manifest.
                                openUrl("market://details?id=" + getManifestPackageName());
                                // commit writes the flag synchronously, so it is already stored
                                // when the dialog closes.
                                sp.edit().putBoolean("BannedRTA", true).commit();
                                dialog.dismiss();
                            }
                        }).setNeutralButton(rate_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton(rate_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sp.edit().putBoolean("BannedRTA", true).commit();
                                dialog.dismiss();
                            }
                        }).create();

                        // touching outside the dialog does not dismiss it
                        alertDialog.setCanceledOnTouchOutside(false);

                        alertDialog.show();
                    }
                });
            }
        }
    }

    /**
     * Throws ActivityNotFoundException if no installed app can view the URI, for example a market
     * link on a device without a store.
     */
    public static void openUrl(String url) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(viewIntent);
    }

    public static void openVcastUrl(String url) {
        openUrl(url);
    }

    /**
     * Reads the package name through PackageManager once and caches it. On failure it caches the
     * empty string, so a market URI built from it has no id.
     */
    public static String getManifestPackageName() {
        if (mManifestPackageName == null) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                mManifestPackageName = pi.packageName;
            } catch (Exception e) {
                Log.e("NBAJAM", "Cant read package manifest: " + e.toString());
                mManifestPackageName = "";
            }
        }
        return mManifestPackageName;
    }

    /**
     * Posts to the main thread, so native or worker threads can request the dialog safely.
     */
    public static void showStaticText(final String whatText) {
        _postOnHandler(new Runnable() {
            @Override
            public void run() {
                ContentDownload.showStaticTextDialog(whatText, context);
            }
        });
    }

    /**
     * If onCreate has not set the handler yet, the runnable is dropped and only an error is
     * logged.
     */
    private static void _postOnHandler(Runnable r)
    {
        if (handler != null) {
            handler.post(r);
        } else {
            Log.e("NBAJAM", "Handler was not set for activity.");
        }
    }

    /**
     * Returns the private "Update13" preferences, or null if context is unset. The rating flag is
     * stored here.
     */
    private static SharedPreferences _getSharedPreference()
    {
        SharedPreferences sp = null;
        if (context != null) {
            sp = context.getSharedPreferences("Update13", Context.MODE_PRIVATE);
        } else {
            Log.e("NBAJAM", "Context was not set to use sp.");
        }

        return sp;
    }

    /**
     * bLogOn is always false, so none of these messages reach the log. Errors written directly
     * through Log.e or printStackTrace elsewhere still appear.
     */
    private static void _log(String message) {
        if (bLogOn) {
            Log.e("NBAJAM", message);
        }
    }
}
