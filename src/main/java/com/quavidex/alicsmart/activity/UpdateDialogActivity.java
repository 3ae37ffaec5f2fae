/*
 * Dialog-style screen that reads an AppUpdateInfo from its intent's update_info extra, shows
 * info.b() in tv_version and closes when btn_close is tapped.
 */
package com.quavidex.alicsmart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.quavidex.alexa.aimusicplay.R;

public class UpdateDialogActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting intent must carry a Serializable AppUpdateInfo under update_info. The
        // lookup runs after super.onCreate, so the layout and its views already exist.
        AppUpdateInfo info = (AppUpdateInfo) getIntent().getSerializableExtra("update_info");
        ((TextView) findViewById(R.id.tv_version)).setText(info.b());
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
