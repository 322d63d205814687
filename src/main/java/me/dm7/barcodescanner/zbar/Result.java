/*
 * Holds a barcode format and a contents string set through setters; only the contents can be read
 * back.
 */
package me.dm7.barcodescanner.zbar;

public class Result {
    private BarcodeFormat mBarcodeFormat;
    private String mContents;

    public void setContents(String contents) {
        mContents = contents;
    }

    public void setBarcodeFormat(BarcodeFormat format) {
        mBarcodeFormat = format;
    }

    /**
     * Returns null until setContents has been called.
     */
    public String getContents() {
        return mContents;
    }
}
