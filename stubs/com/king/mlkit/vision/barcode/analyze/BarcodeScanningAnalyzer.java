// Stand-in for com.king.mlkit.vision.barcode.analyze.BarcodeScanningAnalyzer (MLKit camera
// scanning library), which no package registry this build uses serves. Reads the barcodes in a
// camera frame with zxing (served) instead of ML Kit; the result is the list of barcodes found.
// Only the members the app calls.
package com.king.mlkit.vision.barcode.analyze;

import android.graphics.Bitmap;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.king.mlkit.vision.camera.AnalyzeResult;
import com.king.mlkit.vision.camera.analyze.Analyzer;

import java.util.ArrayList;
import java.util.List;

public class BarcodeScanningAnalyzer implements Analyzer<List<Barcode>> {

    @Override
    public AnalyzeResult<List<Barcode>> analyze(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)));
        ArrayList<Barcode> barcodes = new ArrayList<>();
        try {
            Result[] results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(image);
            for (Result result : results) {
                barcodes.add(new Barcode(result.getText()));
            }
        } catch (NotFoundException e) {
            return null;
        }
        return new AnalyzeResult<List<Barcode>>(barcodes);
    }
}
