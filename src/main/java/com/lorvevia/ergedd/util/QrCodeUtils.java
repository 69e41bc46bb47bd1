/*
 * Renders a string as a black-and-white QR code bitmap of the requested pixel size with ZXing, and
 * returns null when encoding fails.
 */
package com.lorvevia.ergedd.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public abstract class QrCodeUtils {

    public static Bitmap createQrCode(String url, int width, int height) {

        Bitmap bitmap = null;
        try {
            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A margin of 1 leaves a one-module quiet zone around the code instead of ZXing's
            // wider default.
            hints.put(EncodeHintType.MARGIN, 1);
            //设置空白边距的宽度
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hints); //生成二维码矩阵信息
            //开始利用二维码数据创建Bitmap图片，分别设为黑（0xFF000000）白（0xFFFFFFFF）两色
            int[] pixels = new int[width * height];
            // Row-major copy: pixel (x, y) goes to index y * width + x, which matches the stride
            // of width passed to setPixels.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }

                }
            }

            // RGB_565 has no alpha channel, which suits the two opaque colors and uses two bytes
            // per pixel.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            //通过像素数组生成bitmap
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            // Only WriterException is caught. An empty string makes ZXing throw an unchecked
            // exception, which propagates to the caller.
            return null;
        }

        return bitmap;
    }

}
