package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Analytics SDK v3's hit builder: collects a hit's fields under their
 * measurement-protocol keys.
 */
public class MapBuilder
{
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value)
    {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
                .set("&el", label).set("&ev", value == null ? null : value.toString());
    }

    public MapBuilder set(String key, String value)
    {
        if (value != null) {
            fields.put(key, value);
        }
        return this;
    }

    public Map<String, String> build()
    {
        return new LinkedHashMap<String, String>(fields);
    }
}
