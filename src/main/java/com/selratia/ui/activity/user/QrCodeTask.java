/*
 * Builds a QR code bitmap of an order code on a background thread, then shows it in the order
 * detail activity's image view on the UI thread. It reads the activity's qrSize and qrcodeView
 * fields, so the activity must have bound its views before the task runs.
 */
package com.selratia.ui.activity.user;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.bingoogolapple.qrcode.zxing.EncodingHandler;

import com.google.zxing.WriterException;
import com.selratia.R;

class QrCodeTask extends AsyncTask<Void, Void, Bitmap> {

    final UserOrderDetailActivity activity;
    final String orderCode;

    QrCodeTask(UserOrderDetailActivity activity, String orderCode) {
        this.activity = activity;
        this.orderCode = orderCode;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return generateBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    /**
     * Runs off the UI thread. A WriterException from the encoder is logged and turns into a null
     * result.
     */
    protected Bitmap generateBitmap(Void... params) {
        Bitmap bitmap = null;
        try {
            int colorId = activity.getResources().getColor(R.color.gray9);
            bitmap = EncodingHandler.createQRCode(orderCode, activity.qrSize, colorId);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Runs on the UI thread with generateBitmap's result. A null bitmap leaves the view's current
     * image in place.
     */
    protected void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            activity.qrcodeView.setImageBitmap(bitmap);
        }
    }
}
