/*
 * Base for the app's fragments. onCreateView runs the subclass's initView() first and then returns
 * whatever createContentView() builds, so initView runs before any of those views exist. Page
 * visits go to the analytics SDK from onResume and onPause, in release builds only. Toast helpers
 * and a dialog-click callback interface are shared by subclasses.
 */
package com.app.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.BuildConfig;
import com.rey.material.app.DialogFragment;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    public BaseFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initView();
        return createContentView();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Every subclass reports under this one page name; the start here is paired with the end
        // sent from onPause.
        if (!BuildConfig.DEBUG)
            MobclickAgent.onPageStart("MainScreen"); //统计页面
    }


    @Override
    public void onPause() {
        super.onPause();
        if (!BuildConfig.DEBUG)
            MobclickAgent.onPageEnd("MainScreen");
    }

    protected abstract void initView();

    protected abstract View createContentView();


    /**
     * 显示吐司信息(短)
     **/
    protected void showToast(String msg) {
        // getActivity() supplies the context, so the fragment must be attached when a toast is
        // shown.
        Toast.makeText(getActivity(), msg, 500).show();
    }

    /**
     * 吐司信息,（短）
     *
     * @param msgRes
     */
    protected void showToast(int msgRes) {
        Toast.makeText(getActivity(), msgRes, 500).show();
    }

    /**
     * 吐司消息，自定义时长
     *
     * @param msg      消息
     * @param duration 时长
     */
    protected void showToastWithDuration(String msg, int duration) {

        Toast.makeText(getActivity(), msg, duration).show();
    }

    /***
     *if user click yes will execute onPositiveClick method
     *if user click no will execute onNegativeClick method
     */
    protected interface DialogActionClickListener {
        void onPositiveClick(DialogFragment dialog);

        void onNegativeClick(DialogFragment dialog);
    }
}
