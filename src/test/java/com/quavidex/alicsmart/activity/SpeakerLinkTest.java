/*
 * Robolectric tests of MainActivity's Bluetooth speaker link. An A2DP connection broadcast for the
 * fixed device makes the activity open a link, shown by the device_connect drawable on
 * imgRightConnect. The activity reads bytes written into the shadow socket's input feeder off the
 * main thread and turns them into app broadcasts, voice recording or an FM value. The helpers poll
 * the main looper because these results arrive asynchronously, and signOut clears the shared
 * signedIn flag after each test so later tests start signed out.
 */
package com.quavidex.alicsmart.activity;

import static com.quavidex.alicsmart.activity.MainActivityTest.resId;
import static com.quavidex.alicsmart.activity.VoiceAndUpdateTest.nextStarted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.quavidex.alexa.aimusicplay.R;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.utils.BroadcastActions;
import com.willblaschko.android.alexa.a_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLog;

import java.io.PipedOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SpeakerLinkTest {
    /**
     * Frames the tests write into the link; according to the assertions below, CLICK yields
     * ACTION_KEY_CLICK, DOWN yields ACTION_KEY_DOWN and UP yields ACTION_KEY_UP.
     */
    private static final byte[] CLICK = {(byte) 0xa5, 1, 1, 1, 0x58};
    private static final byte[] DOWN = {(byte) 0xa5, 2, 1, 1, 0x58};
    private static final byte[] UP = {(byte) 0xa5, 2, 2, 1, 0x58};
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The fixed remote device that every A2DP broadcast and socket lookup in these tests refers
     * to.
     */
    private final BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
    private MainActivity activity;

    @After
    public void signOut() {
        // signedIn lives on the object that a_2.a returns and would otherwise carry over into the
        // next test.
        a_2.a(activity).signedIn = false;
    }

    private BluetoothSocket socket() throws Exception {
        // The tests feed and inspect the link through the socket this returns, so they rely on it
        // reaching the socket the activity opened for this device and UUID.
        return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and idling the main looper in each round so work
     * posted from the reader thread can run. That allows about five seconds before the final
     * assert fails the test.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private boolean linkShows(int drawable) {
        // Guards against a missing foreground drawable, which resId cannot look up.
        return activity.imgRightConnect.getDrawable() != null && resId(activity.imgRightConnect.getDrawable()) == drawable;
    }

    private void a2dp(int state) {
        // Delivers an A2DP connection-state broadcast naming the fixed device, then idles so the
        // activity's receiver handles it.
        activity.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, state).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect() throws Exception {
        // Each call builds a new activity and waits until the connect icon shows, so a test starts
        // with an open link.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        a2dp(BluetoothProfile.STATE_CONNECTED);
        waitFor(() -> linkShows(R.drawable.device_connect));
    }

    private List<String> speaker(byte[] bytes) throws Exception {
        // Records how many broadcasts already exist so that only the actions caused by these bytes
        // are returned; with 7 earlier intents and one new one, the result is the sublist from 7
        // to 8.
        int sent = shadowOf(activity.getApplication()).getBroadcastIntents().size();
        PipedOutputStream feeder = Shadow.<ShadowBluetoothSocket>extract(socket()).getInputStreamFeeder();
        feeder.write(bytes);
        feeder.flush();
        // Waits until the reader has consumed every byte, then sleeps 100 ms so the reader can
        // post its result before the main looper is idled.
        waitFor(() -> socket().getInputStream().available() == 0);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) actions.add(intent.getAction());
        return actions.subList(sent, actions.size());
    }

    @Test
    public void a2dpBroadcastOpensAndClosesTheLinkAndADropReconnects() throws Exception {
        connect();
        // After three seconds of looper time, closing the feeder ends the input stream. The
        // activity must treat that as a dropped link and show device_disconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Shadow.<ShadowBluetoothSocket>extract(socket()).getInputStreamFeeder().close();
        waitFor(() -> linkShows(R.drawable.device_disconnect));
        // Once the shadow device state is reset, the test expects the activity to reconnect after
        // 1.5 seconds of looper time.
        ShadowBluetoothDevice.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> linkShows(R.drawable.device_connect));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The log line MSG_SEND_DEVICE: 1 is expected once per established link, so two in all:
        // one for the first connection and one for the reconnect.
        assertEquals(2, ShadowLog.getLogsForTag("MainActivity").stream().filter(item -> item.msg.equals("MSG_SEND_DEVICE: 1")).count());
        // An A2DP disconnect broadcast must both switch the icon and close the socket.
        a2dp(BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(linkShows(R.drawable.device_disconnect));
        assertFalse(socket().isConnected());
    }

    /** Hands the profile proxy over later on the main thread, as the platform does, not within the call. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowAsyncProxyAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
            // Posting the superclass call delays the listener until after getProfileProxy returns,
            // and returning true tells the caller that the request was accepted.
            new Handler(Looper.getMainLooper()).post(() -> super.getProfileProxy(context, listener, profile));
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowAsyncProxyAdapter.class)
    public void connectedProfileAtStartIsLookedUpAsItself() throws Exception {
        // Marks SAP as connected at start and registers a dynamic proxy for it whose
        // getConnectedDevices lists the fixed device. Other methods return whether their first
        // argument is the proxy itself, so equality works by identity.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.SAP, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.SAP, (BluetoothProfile) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BluetoothProfile.class}, (proxy, method, args) ->
                        method.getName().equals("getConnectedDevices") ? Collections.singletonList(device) : proxy == args[0]));
        // No A2DP broadcast is sent, so the connect icon must come from the activity querying the
        // already connected profile once the proxy arrives.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> linkShows(R.drawable.device_connect));
    }

    @Test
    public void speakerBytesBecomeKeyBroadcastsAndOpenAlexaOnceSignedOut() throws Exception {
        connect();
        // A frame that differs from DOWN only in its second byte produces no broadcast.
        assertEquals(Collections.emptyList(), speaker(new byte[]{(byte) 0xa5, 3, 1, 1, 0x58}));
        assertEquals(Collections.singletonList(BroadcastActions.ACTION_KEY_CLICK), speaker(CLICK));
        // While signed out, CLICK also opens AlexaActivity; DOWN then starts nothing while that
        // screen is still marked open.
        assertNotNull(nextStarted(activity, AlexaActivity.class));
        assertEquals(Collections.singletonList(BroadcastActions.ACTION_KEY_DOWN), speaker(DOWN));
        assertNull(nextStarted(activity, AlexaActivity.class));
        assertEquals(Collections.singletonList(BroadcastActions.ACTION_KEY_UP), speaker(UP));
        // Destroying an AlexaActivity clears the alexaActivity flag through its onDestroy, so the
        // next DOWN opens the screen again.
        Robolectric.buildActivity(AlexaActivity.class).setup().destroy();
        speaker(DOWN);
        assertNotNull(nextStarted(activity, AlexaActivity.class));
    }

    @Test
    public void signedInDownStartsVoiceUpFinishesAndTimeoutEndsIt() throws Exception {
        connect();
        a_2 voice = a_2.a(activity);
        // While signed in, DOWN starts recording and UP stops it within 10 ms of looper time.
        voice.signedIn = true;
        speaker(DOWN);
        assertTrue(voice.recording);
        speaker(UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertFalse(voice.recording);
        speaker(DOWN);
        assertTrue(voice.recording);
        // Without an UP, 2010 ms of looper time ends the recording by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2010));
        assertFalse(voice.recording);
        speaker(DOWN);
        // A CLICK after DOWN leaves recording off and, while signed in, opens no AlexaActivity.
        speaker(CLICK);
        assertFalse(voice.recording);
        assertNull(nextStarted(activity, AlexaActivity.class));
    }

    @Test
    public void fmReportSetsTheValueTheCloudTabShowsAfterWritesToTheLink() throws Exception {
        connect();
        // These three app broadcasts are sent while linked, and a receiver for ACTION_CONTROL must
        // be registered.
        activity.sendBroadcast(new Intent(BroadcastActions.ACTION_DEVICE_SEND));
        activity.sendBroadcast(new Intent(BroadcastActions.ACTION_AUTH_OPERA));
        activity.sendBroadcast(new Intent(BroadcastActions.ACTION_LISTEN_STOP));
        assertFalse(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(BroadcastActions.ACTION_CONTROL)).isEmpty());
        // This FM report frame must set the application's FM value to 1075, which the cloud tab's
        // FMFragment then formats with the fm string.
        speaker(new byte[]{(byte) 0xaa, (byte) 0xfe, 0, 0, 4, 0x33});
        assertEquals(1075, CSmartApplication.getInstance().getFm());
        activity.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.fm, 1075), ((TextView) activity.findViewById(R.id.tv_fm)).getText().toString());
    }
}
