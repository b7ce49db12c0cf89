/*
 * Static helpers that an activity calls for its window and device. They detect television mode
 * through UiModeManager, switch overscan layout and the immersive system-UI flags on or off,
 * return the app's private files path, and show a one-button text dialog. The overscan and
 * immersive calls check the API level first, so on older releases they do nothing. The only shared
 * state is the constant flag mask; each method acts only on the context, activity or view passed
 * to it.
 */
package com.renmelor.nbajam_wf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class ContentDownload
{
    /**
     * With these six flags set, the status and navigation bars are hidden and content is laid out
     * behind them. STICKY lets a swipe show the bars for a moment without leaving the mode.
     * Entering ORs this mask in and exiting ANDs it out, so other visibility bits on the view are
     * kept either way.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static boolean isTV(Context context)
    {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Phones, tablets and every other mode type give false.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static void trySetOverscan(Activity activity, boolean enabled)
    {
        // FLAG_LAYOUT_IN_OVERSCAN needs API 18, so below that the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (enabled) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN);
            }
        }
    }

    public static String getApplicationDocumentsFolder(Context context)
    {
        return context.getFilesDir().getAbsolutePath();
    }

    public static void tryEnterImmersiveMode(View view)
    {
        // The immersive flags need API 19; earlier releases keep the view's visibility as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(view.getSystemUiVisibility() | IMMERSIVE_FLAGS);
        }
    }

    public static void tryExitImmersiveMode(View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(view.getSystemUiVisibility() & ~IMMERSIVE_FLAGS);
        }
    }

    public static void showStaticTextDialog(String text, Context context)
    {
        // A null listener still lets OK close the dialog. The context must be one that can show a
        // window, such as an activity.
        new AlertDialog.Builder(context).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }
}
