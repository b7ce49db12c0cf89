package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Analytics SDK v3's tracker: logs each hit with its tracking id; nothing is sent.
 */
public class Tracker
{
    private final String trackingId;

    Tracker(String trackingId)
    {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit)
    {
        Log.i("Analytics", trackingId + " " + hit);
    }
}
