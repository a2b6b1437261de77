/*
 * Runs a two-step photo flow: openCamera or openAlbum starts an external activity, the host
 * forwards the result to onActivityResult, and that launches the system crop screen on the chosen
 * image. When the crop returns OK, the cropped file's path goes to both listeners. Files live in a
 * photo folder under the internal cache and are named from this instance's name, so the camera
 * capture and the crop output are fixed paths that are overwritten on each run. They are shared
 * with the camera and crop apps through FileProvider URIs with read and write grants.
 */
package com.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 拍照或从相册选图，再用系统裁剪得到固定比例和大小的图片文件
 */
public class ClipPhoto {

    /**
     * These codes tag the three activity results; onActivityResult ignores any other code, so the
     * host can forward all its results here.
     */
    public static final int REQUEST_CAMERA = 0x71;
    public static final int REQUEST_ALBUM = 0x72;
    public static final int REQUEST_CROP = 0x73;

    public interface ClipPhotoListener {
        void onPhotoClipped(String path);
    }

    private final Activity activity;
    private final String name;
    /**
     * Passed to the crop intent as the aspect ratio and the output size in pixels; the
     * one-argument constructor uses 1:1 and 200x200.
     */
    private final int aspectX, aspectY, outputX, outputY;
    private ClipPhotoListener clipPhotoListener;
    private OnClipFileListener onClipFileListener;

    /**
     * 头像: 1:1, 200x200
     */
    public ClipPhoto(Activity activity) {
        this(activity, "head_img", 1, 1, 200, 200);
    }

    public ClipPhoto(Activity activity, String name, int aspectX, int aspectY, int outputX, int outputY) {
        this.activity = activity;
        this.name = name;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
    }

    public void setClipPhotoListener(ClipPhotoListener listener) {
        clipPhotoListener = listener;
    }

    public void setOnClipFileListener(OnClipFileListener listener) {
        onClipFileListener = listener;
    }

    /**
     * The same name and suffix always give the same file, so the camera photo is found again
     * through file("_camera") and the crop output through file(""). mkdirs runs on every call so
     * the folder exists before a URI is built.
     */
    private File file(String suffix) {
        File dir = new File(activity.getCacheDir(), "photo");
        dir.mkdirs();
        return new File(dir, name + suffix + ".jpg");
    }

    /**
     * The authority is the package name plus .fileprovider; it has to match a provider declared
     * for the app, or getUriForFile throws.
     */
    private Uri uriOf(File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(file("_camera")));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void crop(Uri source) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // The crop screen writes its result into this file rather than returning the bitmap in the
        // intent, since return-data is false.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(file("")));
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * 由宿主 Activity 的 onActivityResult 转来
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM && requestCode != REQUEST_CROP) {
            return;
        }
        // A cancelled or failed step, including the crop itself, reports onFialure with null; the
        // ClipPhotoListener gets no call.
        if (resultCode != Activity.RESULT_OK) {
            if (onClipFileListener != null) {
                onClipFileListener.onFialure(null);
            }
            return;
        }
        // The camera wrote its photo into the _camera file, so cropping starts from that file's
        // URI.
        if (requestCode == REQUEST_CAMERA) {
            crop(uriOf(file("_camera")));
        } else if (requestCode == REQUEST_ALBUM) {
            // An album result with no data URI ends silently, with no listener call.
            if (data != null && data.getData() != null) {
                crop(data.getData());
            }
        } else {
            // The path comes from the fixed output file, not from the returned intent.
            String path = file("").getAbsolutePath();
            if (clipPhotoListener != null) {
                clipPhotoListener.onPhotoClipped(path);
            }
            if (onClipFileListener != null) {
                onClipFileListener.onSuccess(path);
            }
        }
    }
}
