/*
 * Turns the key event carried in EXTRA_KEY_EVENT into the app's own ACTION_KEY_DOWN or
 * ACTION_KEY_UP broadcast, whatever the key code is.
 */
package com.quavidex.alicsmart.aliyun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.quavidex.alicsmart.utils.BroadcastActions;

public class SpeechIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Intents without a key event are ignored, and so are events whose action is neither down
        // nor up.
        if (event == null) return;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            context.sendBroadcast(new Intent(BroadcastActions.ACTION_KEY_DOWN));
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            context.sendBroadcast(new Intent(BroadcastActions.ACTION_KEY_UP));
        }
    }
}
