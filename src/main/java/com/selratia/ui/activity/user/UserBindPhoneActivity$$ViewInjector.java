/*
 * Finds both buttons in the source view and routes their clicks, filtered by ButterKnife's
 * DebouncingOnClickListener, to target.onClick.
 */
package com.selratia.ui.activity.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selratia.R;

/**
 * Wires the two @OnClick buttons of any UserBindPhoneActivity subtype to onClick.
 */
public class UserBindPhoneActivity$$ViewInjector<T extends UserBindPhoneActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing, so the layout must contain both buttons.
    view = finder.findRequiredView(source, R.id.btnIdentifCode, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnBindPhone, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nothing to clear, because no view fields are bound here.
   */
  @Override public void reset(T target) {
  }
}
