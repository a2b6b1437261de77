/*
 * Binds the about screen's content text view for ButterKnife. inject finds the required view by id
 * and casts it into the target's field, and reset sets that field back to null.
 */
package com.selratia.ui.activity.common;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selratia.R;

public class AboutUsActivity$$ViewInjector<T extends AboutUsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.about_us_content, "field 'about_us_content'");
    target.about_us_content = finder.castView(view, R.id.about_us_content, "field 'about_us_content'");
  }

  @Override public void reset(T target) {
    target.about_us_content = null;
  }
}
