/*
 * Connects MainActivity's annotated fields to the views in its inflated layout and sends clicks on
 * two of those views to onViewClicked. bind looks up each id through the Finder, casts the view to
 * the field's type and stores it. unbind sets the same fields back to null.
 */
package com.quavidex.alicsmart.activity;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.alexa.aimusicplay.R;
import com.quavidex.alicsmart.weidge.BannerView;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is missing and puts the given string in its message.
        // castView then checks the view against the field's declared type.
        view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
        view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
        target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
        view = finder.findRequiredView(source, R.id.lay_content, "field 'layContent'");
        target.layContent = finder.castView(view, R.id.lay_content, "field 'layContent'");
        // img_right is both stored and given a click listener, so its lookup message names the
        // field and the method.
        view = finder.findRequiredView(source, R.id.img_right, "field 'imgRight' and method 'onViewClicked'");
        target.imgRight = finder.castView(view, R.id.img_right, "field 'imgRight'");
        // DebouncingOnClickListener filters out rapid repeat clicks before it calls doClick, which
        // forwards the view to the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
        target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
        view = finder.findRequiredView(source, R.id.img_right_connect, "field 'imgRightConnect'");
        target.imgRightConnect = finder.castView(view, R.id.img_right_connect, "field 'imgRightConnect'");
        view = finder.findRequiredView(source, R.id.banner_view, "field 'mBannerView'");
        target.mBannerView = finder.castView(view, R.id.banner_view, "field 'mBannerView'");
        // lay_left has no field in the activity, so only a click listener is attached to it.
        view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // unbind clears only the stored fields. The click listeners set in bind stay on the views.
        target.tabLayout = null;
        target.imgLeft = null;
        target.layContent = null;
        target.imgRight = null;
        target.tvTitle = null;
        target.tvRight = null;
        target.imgRightConnect = null;
        target.mBannerView = null;
    }
}
