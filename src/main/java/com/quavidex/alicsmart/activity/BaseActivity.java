/*
 * Base for screens: each subclass supplies a layout id, and onCreate sets that layout, binds
 * ButterKnife views and registers the screen with CSmartApplication. onDestroy undoes the binding
 * and the registration.
 */
package com.quavidex.alicsmart.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import butterknife.ButterKnife;

import com.quavidex.alicsmart.CSmartApplication;

public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this check comes first.
        if (isTitleBarEnabled()) supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        // Binding after setContentView lets ButterKnife find the inflated views.
        ButterKnife.bind(this);
        CSmartApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        CSmartApplication.getInstance().removeActivity(this);
    }
}
