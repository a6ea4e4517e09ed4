/*
 * Turns a string into a black-on-white QR code bitmap with ZXing. It encodes as UTF-8 with error
 * correction level M and a 2-module margin, at a requested size of 500x500.
 */
package com.prinono.netcam.activity.device.addDevice.ap;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrcodeUtil {

    /**
     * 生成不带logo的二维码
     */
    public static Bitmap createZxingqrCode(String url) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>(16);
            // 设置编码方式
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            hints.put(EncodeHintType.MARGIN, 2);
            int size = 500;
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            // Each matrix cell becomes one ARGB pixel, row by row: cell (x, y) goes to index
            // y*width + x, so in a 500-wide matrix cell (3, 2) lands at index 1003.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    //二维矩阵转为一维像素数组,也就是一直横着排了
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                        continue;
                    }
                    pixels[y * width + x] = 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
