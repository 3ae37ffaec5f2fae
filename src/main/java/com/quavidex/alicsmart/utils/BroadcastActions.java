/*
 * Intent action strings the app uses for its internal broadcasts. SpeechIntentReceiver sends
 * ACTION_KEY_DOWN and ACTION_KEY_UP, and the speaker-link tests expect the three key actions to
 * come from bytes read off the Bluetooth link.
 */
package com.quavidex.alicsmart.utils;

public class BroadcastActions {
    public static final String ACTION_DEVICE_SEND = "com.quavidex.alicsmart.ACTION_DEVICE_SEND";
    public static final String ACTION_AUTH_OPERA = "com.quavidex.alicsmart.ACTION_AUTH_OPERA";
    public static final String ACTION_CONTROL = "com.quavidex.alicsmart.ACTION_CONTROL";
    public static final String ACTION_KEY_CLICK = "com.quavidex.alicsmart.ACTION_KEY_CLICK";
    public static final String ACTION_KEY_DOWN = "com.quavidex.alicsmart.ACTION_KEY_DOWN";
    public static final String ACTION_KEY_UP = "com.quavidex.alicsmart.ACTION_KEY_UP";
    public static final String ACTION_LISTEN_STOP = "com.quavidex.alicsmart.ACTION_LISTEN_STOP";
}
