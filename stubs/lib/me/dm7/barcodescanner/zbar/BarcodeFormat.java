/*
 * Stand-in for the ZBar scanner library's barcode format, the type Result names. The native
 * decoder that would fill it is not rebuilt.
 */
package me.dm7.barcodescanner.zbar;

public class BarcodeFormat {
}
