/*
 * Binds the about_us_content text view from a source onto an AboutUs target during inject, and
 * clears that field again in reset.
 */
package com.selratia.ui.activity.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selratia.R;

public class AboutUs$$ViewInjector<T extends AboutUs> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The string names the field for the error ButterKnife raises when the required view is
        // missing.
        view = finder.findRequiredView(source, R.id.about_us_content, "field 'about_us_content'");
        target.about_us_content = (TextView) finder.findRequiredView(view, R.id.about_us_content, "field 'about_us_content'");
    }

    @Override public void reset(T target) {
        target.about_us_content = null;
    }
}
