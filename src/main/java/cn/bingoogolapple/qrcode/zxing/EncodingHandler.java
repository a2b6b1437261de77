/*
 * Encodes a string as a square QR code bitmap of size by size pixels. Set modules are painted in
 * the given colour, black by default, and every other pixel stays 0, which is fully transparent in
 * ARGB_8888.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 二维码生成
 */
public class EncodingHandler {
    private static final int BLACK = 0xff000000;

    /**
     * 生成二维码
     */
    public static Bitmap createQRCode(String url, int size) throws WriterException {
        return createQRCode(url, size, BLACK);
    }

    public static Bitmap createQRCode(String url, int size, int color) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, size,
                size);
        // The array is row-major, so pixel (x, y) sits at y * size + x; with size 200, (3, 1) is
        // at index 203.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * size + x] = color;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

}
