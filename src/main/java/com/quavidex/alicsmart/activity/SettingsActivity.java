/*
 * Screen that shows activity_page; all of its setup comes from BaseActivity.
 */
package com.quavidex.alicsmart.activity;

import com.quavidex.alexa.aimusicplay.R;

public class SettingsActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_page;
    }
}
