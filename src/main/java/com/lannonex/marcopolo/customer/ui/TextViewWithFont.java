/*
 * Lets subclasses swap in a font from the app's assets whenever a style is applied. setTypeface
 * asks the subclass for the style's asset path and loads that font through TypeFaceAssetCache. A
 * null path or a null result keeps the typeface the caller passed.
 */
package com.lannonex.marcopolo.customer.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lannonex.marcopolo.customer.util.TypeFaceAssetCache;

public abstract class TextViewWithFont extends TextView {

	public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewWithFont(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewWithFont(Context context) {
		super(context);
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		// In the layout editor's edit mode no asset font is loaded, and the given typeface is used
		// as is.
		if (!isInEditMode()) {
			Typeface typeface = getTypefaceByStyle(style);
            if (typeface != null) {
                tf = typeface;
            }
		}
		
		super.setTypeface(tf, style);
	}

	private Typeface getTypefaceByStyle(int style) {
		String assetPath = getTypefaceAssetPathByStyle(style);
		if (assetPath != null) {
			return TypeFaceAssetCache.getTypeface(getContext(), assetPath);
		}
		
		return null;
	}

	protected abstract String getTypefaceAssetPathByStyle(int style);
}
