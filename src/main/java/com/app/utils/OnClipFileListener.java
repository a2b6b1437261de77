/*
 * Callback for ClipPhoto results; ClipPhoto passes null to onFialure.
 */
package com.app.utils;

/**
 * 裁剪结果: onSuccess 得到裁剪后文件的路径
 */
public interface OnClipFileListener {

    void onSuccess(Object object);

    void onFialure(Object object);
}
