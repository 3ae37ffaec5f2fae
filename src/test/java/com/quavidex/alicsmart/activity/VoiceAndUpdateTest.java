/*
 * Robolectric tests of MainActivity's voice and update paths: headset-button broadcasts, EventBus
 * events reaching the voice client, and the update check that may open UpdateDialogActivity. reset
 * clears the static state these tests change, the signedIn flag and b.published, so each test
 * starts signed out with no published update.
 */
package com.quavidex.alicsmart.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.b;
import com.quavidex.alexa.aimusicplay.R;
import com.willblaschko.android.alexa.a_2;
import com.willblaschko.android.alexa.interfaces.AvsResponse;
import com.willblaschko.android.alexa.interfaces.c_2;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoiceAndUpdateTest {
    private MainActivity activity;

    @After
    public void reset() {
        a_2.a(activity).signedIn = false;
        b.published = null;
    }

    private MainActivity start() {
        // Keeps the built activity in the field so that reset can reach its voice client.
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void mediaButton(int action) {
        // Sends a media-button broadcast carrying a headset-hook key event with the given action,
        // then idles so the receivers run.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity activity, Class<?> type) {
        // Drains started intents until one targets the given class. Intents that do not match are
        // consumed along the way, and null comes back once the queue is empty.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void headsetButtonDrivesVoiceRequestOrOpensAlexa() {
        start();
        // While signed out, a headset press opens AlexaActivity; once signed in, a press starts
        // recording and the release stops it within 10 ms.
        mediaButton(KeyEvent.ACTION_DOWN);
        assertNotNull(nextStarted(activity, AlexaActivity.class));
        a_2 voice = a_2.a(activity);
        voice.signedIn = true;
        mediaButton(KeyEvent.ACTION_DOWN);
        assertTrue(voice.recording);
        mediaButton(KeyEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertFalse(voice.recording);
    }

    @Test
    public void voiceEventsReachTheVoiceClientByType() {
        start();
        com.willblaschko.android.alexa.interfaces.a_2 directive = new com.willblaschko.android.alexa.interfaces.a_2();
        // A c_2 built with 0 carries a directive and one built with 1 carries an AvsResponse; each
        // must arrive unchanged as the voice client's received value.
        EventBus.getDefault().post(new c_2(0, directive));
        assertSame(directive, a_2.a(activity).received);
        AvsResponse response = new AvsResponse();
        EventBus.getDefault().post(new c_2(1, response));
        assertSame(response, a_2.a(activity).received);
    }

    @Test
    public void newerVersionOpensUpdateDialogThatShowsItAndCloses() {
        // With version 2.0 published, the start opens the dialog. Building the dialog from that
        // same intent shows 2.0, and the close button finishes it.
        b.published = new AppUpdateInfo("2.0");
        start();
        Intent intent = nextStarted(activity, UpdateDialogActivity.class);
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
        assertEquals("2.0", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        dialog.findViewById(R.id.btn_close).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void sameVersionOpensNothingAndTheCheckRunsOnceARun() {
        // Version 1.0 opens nothing, and a second start in the same run still opens nothing even
        // after 2.0 is published, because the check runs once per run.
        b.published = new AppUpdateInfo("1.0");
        start();
        assertNull(nextStarted(activity, UpdateDialogActivity.class));
        b.published = new AppUpdateInfo("2.0");
        start();
        assertNull(nextStarted(activity, UpdateDialogActivity.class));
    }
}
