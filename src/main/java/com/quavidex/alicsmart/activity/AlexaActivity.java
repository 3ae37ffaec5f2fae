/*
 * Screen showing activity_page; its destruction clears the application's alexaActivity flag, so
 * code that checks the flag sees this screen as closed.
 */
package com.quavidex.alicsmart.activity;

import com.quavidex.alexa.aimusicplay.R;
import com.quavidex.alicsmart.CSmartApplication;

public class AlexaActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_page;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CSmartApplication.getInstance().setAlexaActivity(false);
    }
}
