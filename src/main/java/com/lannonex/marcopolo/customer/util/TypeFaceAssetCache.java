/*
 * Loads typefaces from app assets once per path and keeps them in a static map for the life of the
 * process.
 */
package com.lannonex.marcopolo.customer.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TypeFaceAssetCache {
	private static final String TAG = TypeFaceAssetCache.class.getSimpleName();
	protected static Map<String, Typeface> typefaceCache = new HashMap<>();

	public static Typeface getTypeface(Context context, String path) {
		Typeface typeface = typefaceCache.get(path);

		//cache typefaces to reduce trashing
		if(typeface == null) {
			// On failure, null is returned and nothing is cached, so the next call for that path
			// tries again.
			try{
				typeface = Typeface.createFromAsset(context.getAssets(), path);
				typefaceCache.put(path, typeface);
			} catch(Exception e){
				Log.v(TAG, "Error creating TypeFace from assets: " + path, e);
			}
		}
		return typeface;
	}

}
