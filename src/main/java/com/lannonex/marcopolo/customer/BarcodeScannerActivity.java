/*
 * Shows a camera barcode scanner under a header with a back button, and opens a product page in
 * WebActivity for each code it reads. onCreate builds the scanner view and gives it the app's own
 * frame. onResume registers this activity as the result handler and starts the camera, and onPause
 * stops it, so the camera runs only while the screen is in the foreground. handleResult turns the
 * scanned contents into a URL and passes it as the "extra_url" extra.
 */
package com.lannonex.marcopolo.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannonex.marcopolo.customer.util.Constants;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class BarcodeScannerActivity extends Activity implements View.OnClickListener,
		ZBarScannerView.ResultHandler {
	private ZBarScannerView mScannerView;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.screen_barcodescanner);
		Typeface georgia = Typeface.createFromAsset(getAssets(),
				"fonts/Georgia.ttf");
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.barcodescanner_parent_layout);
		// Inflated with no parent, so the root's layout_ attributes in the XML are not applied.
		View header = getLayoutInflater().inflate(
				R.layout.barcodescannerheader_layout, null);
		mScannerView = new ZBarScannerView(this);
		// replace the scanner's standard frame with the app's own frame
		View standardFrame = mScannerView.getChildAt(1);
		mScannerView.removeView(standardFrame);
		View myFrame = getLayoutInflater().inflate(
				R.layout.barcodescanner_frame_layout, null);
		mScannerView.addView(myFrame);
		parentLayout.addView(header);
		parentLayout.addView(mScannerView);

		header.findViewById(R.id.barcodescanner_header_btnBack)
				.setOnClickListener(this);
		TextView tvHeader = (TextView) header
				.findViewById(R.id.barcodescanner_header_tv);
		tvHeader.setTypeface(georgia);
	}

	public void onResume() {
		super.onResume();
		// The handler is set again before the camera starts on every resume, so results always
		// reach this instance.
		mScannerView.setResultHandler(this);
		mScannerView.startCamera();
	}

	public void onPause() {
		super.onPause();
		mScannerView.stopCamera();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.barcodescanner_header_btnBack:
			finish();
			break;
		}
	}

	@Override
	public void handleResult(Result rawResult) {
		// Null results, or results without contents, are ignored and nothing is launched.
		if (rawResult != null && rawResult.getContents() != null) {
			String productId = rawResult.getContents();
			// The two constants are joined into one format pattern, and its specifier receives the
			// scanned contents.
			String url = String.format(Constants.PRODUCT_DETAILS_URL + Constants.PRODUCT_DETAILS_TEMPLATE_URL, productId);
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("extra_url", url);
			// Starting WebActivity pauses this screen, which stops the camera; coming back resumes
			// it and scanning restarts.
			startActivity(intent);
		}
	}
}
