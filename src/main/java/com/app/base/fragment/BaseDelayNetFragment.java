/*
 * Makes a network page whose whole content is the subclass's createEmptyView() result, with every
 * loading, error and message hook left empty. No root layout or loading view is ever built here.
 * Errors reported through BaseErrorListener can therefore show dialogs at most and never change
 * the page itself.
 */
package com.app.base.fragment;

import android.view.View;
import android.view.ViewGroup;

/**
 * 内容视图直接使用空视图，不显示加载、错误和信息视图
 */
public abstract class BaseDelayNetFragment extends BaseNetFragment {

    public BaseDelayNetFragment() {
        super();
    }


    @Override
    protected View createContentView() {
        return createEmptyView();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initView() {
    }


    @Override
    protected View createLoadingView() {

        return null;
    }

    @Override
    protected View createErrorView() {
        return null;
    }

    @Override
    protected void showMessageView(ViewGroup tmpReal, String msg) {


    }

    @Override
    protected void showErrorView() {
    }

    @Override
    protected void showErrorMessage(String message) {


    }

    @Override
    protected void showErrorMessageRes(int resId) {


    }


}
