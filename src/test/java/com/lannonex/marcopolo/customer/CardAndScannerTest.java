package com.lannonex.marcopolo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lannonex.marcopolo.customer.util.Constants;
import com.lannonex.marcopolo.customer.util.LogInUtils;

import me.dm7.barcodescanner.zbar.Result;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CardAndScannerTest extends HostedTestBase {

    @Test
    public void cardShowsTheLoyaltyQrCode() {
        LogInUtils.saveLoyaltyAccountId(app, "4711");
        QRCodeActivity card = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        ImageView code = card.findViewById(R.id.qrcode_iv);
        assertTrue(code.getDrawable() instanceof BitmapDrawable);
        assertEquals(500, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void scannedCodeOpensItsProductPage() {
        Constants.PRODUCT_DETAILS_URL = server.url("product");
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        Result result = new Result();
        result.setContents("4006381333931");
        scanner.handleResult(result);
        Intent started = shadowOf(scanner).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url("product/4006381333931.html"), started.getStringExtra("extra_url"));
    }
}
