/*
 * Application subclass that makes one process-wide instance reachable through getInstance and
 * holds state that screens share: a list of live activities, plus flags and values such as the FM
 * number. BaseActivity adds each screen to the list on create and removes it on destroy, so
 * finishActivity can close every screen still open. getInstance returns null until onCreate has
 * run, so callers need the application to be created first.
 */
package com.quavidex.alicsmart;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class CSmartApplication extends Application {
    private static CSmartApplication instance;
    /**
     * Activities created through BaseActivity and not yet destroyed; finishActivity relies on this
     * list reaching every open screen.
     */
    private final List<Activity> activities = new ArrayList<>();
    private boolean longOprea;
    private boolean hasDevice;
    private boolean alexaActivity;
    /**
     * Starts true, unlike the other flags, which start false.
     */
    private boolean UPDATE_IS_UPDATE = true;
    private int fm;
    private String mac;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static CSmartApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishActivity() {
        // Looping over a copy keeps iteration valid if a finishing activity removes itself from
        // the list while the loop runs.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public boolean isLongOprea() {
        return longOprea;
    }

    public void setLongOprea(boolean longOprea) {
        this.longOprea = longOprea;
    }

    public int getFm() {
        return fm;
    }

    public void setFm(int fm) {
        this.fm = fm;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setHasDevice(boolean hasDevice) {
        this.hasDevice = hasDevice;
    }

    public boolean isAlexaActivity() {
        return alexaActivity;
    }

    public void setAlexaActivity(boolean alexaActivity) {
        this.alexaActivity = alexaActivity;
    }

    public boolean isUPDATE_IS_UPDATE() {
        return UPDATE_IS_UPDATE;
    }

    public void setUPDATE_IS_UPDATE(boolean UPDATE_IS_UPDATE) {
        this.UPDATE_IS_UPDATE = UPDATE_IS_UPDATE;
    }
}
