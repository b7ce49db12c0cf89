package com.ea.EAMAudio;

/**
 * Stand-in for the audio engine's Java wrapper, which can't be had: there is no audio engine to
 * start.
 */
public class EAMAudioCoreWrapper
{
    public static void init()
    {
    }
}
