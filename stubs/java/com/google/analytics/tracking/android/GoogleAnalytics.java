package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Analytics SDK v3, which no registry serves: hands out trackers that log their hits
 * and send nothing.
 */
public class GoogleAnalytics
{
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker getTracker(String trackingId)
    {
        return new Tracker(trackingId);
    }
}
