/*
 * Fragment whose whole view is one TextView. It shows the application's FM value through the fm
 * format string, refreshed when the view is created and each time the fragment is shown again.
 */
package com.quavidex.alicsmart.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidex.alexa.aimusicplay.R;
import com.quavidex.alicsmart.CSmartApplication;

public class FMFragment extends Fragment {
    private TextView tvFm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the fragment_fm layout must be a TextView, because the inflated view is cast
        // directly.
        tvFm = (TextView) inflater.inflate(R.layout.fragment_fm, container, false);
        showFm();
        return tvFm;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing keep the view alive, so the value is read again here to pick up
        // changes made while the fragment was hidden.
        if (!hidden) showFm();
    }

    private void showFm() {
        tvFm.setText(getString(R.string.fm, CSmartApplication.getInstance().getFm()));
    }
}
