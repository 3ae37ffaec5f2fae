/*
 * ImageView that cycles through a list of drawable resource ids, showing the next one every 3000
 * ms through a Runnable that reposts itself on the view's handler. setList restarts the cycle from
 * the first id, and onDetachedFromWindow stops it.
 */
package com.quavidex.alicsmart.weidge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends ImageView {
    private static final long INTERVAL = 3000;
    private List<Integer> list = new ArrayList<>();
    private int index;

    private final Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            show(index + 1);
            postDelayed(this, INTERVAL);
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setList(List<Integer> ids) {
        list = new ArrayList<>(ids);
        // Pending steps are cancelled first, so repeated setList calls do not run two cycles at
        // once.
        removeCallbacks(nextTask);
        // An empty list leaves the previous image in place with no timer, which also keeps show
        // from taking a modulo by zero.
        if (list.isEmpty()) return;
        show(0);
        postDelayed(nextTask, INTERVAL);
    }

    private void show(int position) {
        // The modulo wraps the index: with five ids, show(5) displays index 0.
        index = position % list.size();
        setImageResource(list.get(index));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(nextTask);
    }
}
