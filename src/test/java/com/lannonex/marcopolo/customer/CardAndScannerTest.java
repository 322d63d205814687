/*
 * Checks that the card screen draws the saved loyalty id as a readable QR code and closes when no
 * such id is found, and that a scanned code opens a WebActivity at the product URL built from it.
 */
package com.lannonex.marcopolo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lannonex.marcopolo.customer.util.Constants;
import com.lannonex.marcopolo.customer.util.LogInUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import me.dm7.barcodescanner.zbar.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics give the bitmap real pixels, which ZXing can then decode.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardAndScannerTest extends HostedTestBase {

    @Test
    public void cardShowsTheLoyaltyQrCode() throws Exception {
        LogInUtils.saveLoyaltyAccountId(app, "4711");
        QRCodeActivity card = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        ImageView code = card.findViewById(R.id.qrcode_iv);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // Reads the shown pixels back and decodes them, so the test passes only if the code
        // encodes exactly the saved id "4711".
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource shown = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals("4711", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(shown))).getText());
    }

    @Test
    public void cardWithoutLoyaltyIdCloses() {
        // With no loyalty id saved in this test, the activity is already finishing once setup
        // returns.
        assertTrue(Robolectric.buildActivity(QRCodeActivity.class).setup().get().isFinishing());
    }

    @Test
    public void scannedCodeOpensItsProductPage() {
        // Points the product URL at the test server. The expected URL is then that base, a slash,
        // the scanned contents and ".html".
        Constants.PRODUCT_DETAILS_URL = server.url("product");
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        Result result = new Result();
        result.setContents("4006381333931");
        // Handed a result directly, without the camera.
        scanner.handleResult(result);
        Intent started = shadowOf(scanner).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url("product/4006381333931.html"), started.getStringExtra("extra_url"));
    }
}
