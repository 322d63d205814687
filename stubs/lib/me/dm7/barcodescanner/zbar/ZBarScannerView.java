/*
 * Stand-in for the ZBar scanner view. The camera and the native decoder are a device and are not
 * rebuilt: child 0 is a plain preview placeholder, child 1 the standard frame, and the camera
 * calls only log. A decoded code reaches the app through the ResultHandler it set.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {

	private static final String TAG = ZBarScannerView.class.getSimpleName();

	public interface ResultHandler {
		void handleResult(Result rawResult);
	}

	private ResultHandler mResultHandler;

	public ZBarScannerView(Context context) {
		super(context);
		View preview = new View(context);
		preview.setBackgroundColor(Color.DKGRAY);
		addView(preview);
		addView(new View(context));
	}

	public void setResultHandler(ResultHandler resultHandler) {
		mResultHandler = resultHandler;
	}

	public void startCamera() {
		Log.d(TAG, "startCamera(), result handler = " + mResultHandler);
	}

	public void stopCamera() {
		Log.d(TAG, "stopCamera()");
	}
}
