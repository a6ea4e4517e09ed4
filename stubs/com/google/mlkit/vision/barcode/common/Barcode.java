// Stand-in for com.google.mlkit.vision.barcode.common.Barcode (ML Kit barcode scanning), which no
// package registry this build uses serves. One barcode found in a camera frame by the
// BarcodeScanningAnalyzer stand-in. Only the members the app calls.
package com.google.mlkit.vision.barcode.common;

public class Barcode {

    private final String displayValue;

    public Barcode(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
