/*
 * Caches teaser bitmaps as JPEG files in a "teasers" folder under the app cache directory. Each
 * file's path is recorded in the shared preferences under its url key, and its update stamp under
 * url + "-date". getCachedImage reads both entries back and returns the file only when the stored
 * stamp is at least the requested one and the file still exists. Otherwise it returns null, which
 * tells the caller to fetch the image again.
 */
package com.lannonex.marcopolo.customer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class TeaserUtils {
	private static final String TAG = TeaserUtils.class.getSimpleName();

	private TeaserUtils() {}

	public static void cacheBitmap(ImageView imageWithBitmap, String fileName, String url, long dateUpdate) {
		Drawable drawable = imageWithBitmap.getDrawable();

		// Only bitmap drawables can be cached; any other drawable, or none, is ignored without a
		// log.
		if(drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmapToCache = bitmapDrawable.getBitmap();
			cacheBitmap(imageWithBitmap.getContext(), bitmapToCache, fileName, url, dateUpdate);
		}
	}

	public static void cacheBitmap(Context context, Bitmap bitmapToCache, String fileName, String url, long dateUpdate) {
		Log.d(TAG, "cacheBitmap(), fileName = " + fileName + ", url = " + url + ", dateUpdate = " + dateUpdate);

		File folder = new File(context.getCacheDir(), "teasers");

		if(folder.exists() || folder.mkdirs()){
			File fileToSaveIn = new File(folder, fileName);
			if(fileToSaveIn.exists()) {
				fileToSaveIn.delete();
			}
			try(OutputStream stream = new FileOutputStream(fileToSaveIn)){
				bitmapToCache.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				String resultPath = fileToSaveIn.toString();
				// The preference entries are written only after the stream opened, so a failed
				// open leaves the previous mapping untouched.
				CommonUtils.putSharedString(context, url, resultPath);
				CommonUtils.putSharedLong(context, url + "-date", dateUpdate);

				Log.d(TAG, "cacheBitmap(), file saved in = " + resultPath);
			} catch(IOException e){
				Log.w(TAG, "Error writing " + fileToSaveIn, e);
			}
		}
	}

	public static File getCachedImage(Context context, String url, long dateUpdate) {
		Log.d(TAG, "getCachedImage(), url = " + url + ", dateUpdate = " + dateUpdate);

		long cachedImageDate = CommonUtils.getSharedLong(context,url + "-date", -1);
		String cachedImagePath = CommonUtils.getSharedString(context, url, null);
		Log.d(TAG, "getCachedImage(), cachedImagePath = " + cachedImagePath + ", cachedImageDate = " + cachedImageDate);
		File resultFile = null;
		// An image cached with dateUpdate 1000 is returned for a request with 900 or 1000 but not
		// for 1200; the -1 default marks a url that was never cached.
		if(cachedImageDate != -1 && cachedImagePath != null && cachedImageDate >= dateUpdate) {
			resultFile = new File(cachedImagePath);
			if(!resultFile.exists()) {
				resultFile = null;
			}
		}
		return resultFile;
	}
}
