/*
 * Stand-in for QRGen's Android module, which is not served. It hands on to QRGen's javase module,
 * which draws the real QR code as a PNG.
 */
package net.glxn.qrgen.android;

public class QRCode extends net.glxn.qrgen.javase.QRCode {

	protected QRCode(String text) {
		super(text);
	}

	public static QRCode from(String text) {
		return new QRCode(text);
	}
}
