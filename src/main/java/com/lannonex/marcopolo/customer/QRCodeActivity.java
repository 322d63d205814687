/*
 * Shows the stored loyalty account id as a QR code, with a close button. onCreate reads the id
 * through LogInUtils and closes at once if it is null or empty. Otherwise QRGen renders a 500 by
 * 500 image into a byte stream, and BitmapFactory decodes it into a Bitmap for the ImageView.
 */
package com.lannonex.marcopolo.customer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonex.marcopolo.customer.util.LogInUtils;

import net.glxn.qrgen.android.QRCode;

public class QRCodeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_qrcode);

		Typeface gothicDemiBold = Typeface.createFromAsset(getAssets(), "fonts/NewsGothic-DemiBold.otf"); 
		Typeface georgia = Typeface.createFromAsset(getAssets(), "fonts/Georgia.ttf");

		findViewById(R.id.qrcode_btnClose).setOnClickListener(this);
		TextView tvHeader = (TextView) findViewById(R.id.qrcode_title_tv); 
		TextView tvCaption = (TextView) findViewById(R.id.qrcode_loyaltycode_tv);

		tvCaption.setTypeface(gothicDemiBold);
		tvHeader.setTypeface(georgia);
		
		String loyaltyAccountId = LogInUtils.restoreLoyaltyAccountId(getApplicationContext());
		// TextUtils.isEmpty is true for both null and "".
		if(TextUtils.isEmpty(loyaltyAccountId)){
			Log.w("QRCodeActivity", "loyaltyAccountId shouldn't be empty at this moment");
			finish();
			// finish does not end onCreate, so the return is what keeps a QR code from being built
			// from an empty id.
			return;
		}
		
		QRCode qrCode = QRCode.from(loyaltyAccountId);        
        qrCode.withSize(500, 500);  
        // The stream holds an encoded image file rather than raw pixels, so it has to be decoded.
        byte[] qrByteArray = qrCode.stream().toByteArray();
        // Decodes the whole array, from offset zero through its full length, into a Bitmap.
        Bitmap bmp = BitmapFactory.decodeByteArray(qrByteArray, 0, qrByteArray.length);

        ImageView ivQRCode = (ImageView)findViewById(R.id.qrcode_iv);
        ivQRCode.setImageBitmap(bmp);
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.qrcode_btnClose:
			finish();
			break;
		}
	}
}
